/*
 * Runs the real app screens against a WMS server given by the wms system property and prints what
 * each screen shows, for a manual look rather than assertions. The launcher intent is resolved
 * from the manifest and Principal is built from it. The table update then runs through WmsTeste's
 * static helpers, and its result is handed back so that the last print shows the refilled
 * spinners.
 */
package cf.web.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cf.web.WmsTeste;
import cf.web.atualiza.AtualizaMemo;
import cf.web.bib.BibGeral;

/**
 * Starts the app in its host here: Robolectric launches the manifest's launcher activity with the
 * WMS server at -Dwms=host:port (default 127.0.0.1:15420, where the stand-in in stubs/ listens),
 * runs the menu's "Atualizar tabelas" and prints the screens. Not part of the test run (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class IniciaPrincipal {

    /**
     * Walks the view tree depth first: a spinner lists every item with [x] on the selected one, a
     * text view prints its text, and any other group recurses into its children. Spinner is tested
     * before ViewGroup because a Spinner is itself a ViewGroup.
     */
    private static void mostra(View view) {
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            for (int i = 0; i < spinner.getCount(); i++)
                System.out.println("  [" + (i == spinner.getSelectedItemPosition() ? "x" : " ") + "] " + spinner.getItemAtPosition(i));
        } else if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                mostra(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void mostra(Activity tela) {
        System.out.println("== " + tela.getClass().getSimpleName());
        // android.R.id.content is the frame that holds the activity's own layout, so the window
        // decor is not printed.
        mostra(tela.findViewById(android.R.id.content));
    }

    @Test
    public void inicia() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This class does not extend WmsTeste and starts no server, so the address must be saved
        // before Principal is built.
        BibGeral.prefsSalvar(context, "IPCONEXAO", System.getProperty("wms", "127.0.0.1:15420"));
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Principal principal = (Principal) Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        mostra(principal);

        AtualizaMemo memo = WmsTeste.atualizaTabelas(principal);
        mostra(memo);
        WmsTeste.devolveResultado(principal, memo);
        mostra(principal);
    }
}
