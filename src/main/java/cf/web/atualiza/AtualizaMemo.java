/*
 * Runs a data update on a background AtualizaThread and shows its log on screen. onCreate turns
 * int extras into on/off flags and hands them to the thread, together with the log EditText, the
 * title TextView and this Context, then starts it. A TextWatcher on the title finishes the
 * Activity on any text change, so changing that label is how the screen gets closed. A full wake
 * lock is held between onResume and onPause, and onStop cancels the thread.
 */
package cf.web.atualiza;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import cf.web.bib.BibGeral;
import cf.web.client.R;

public class AtualizaMemo extends Activity {

    private AtualizaThread thread ;
    private TextView lblTitulo;
    private EditText memoLog;
    private PowerManager.WakeLock wl; //Controla o Timeout da tela ( Desliga automaticamente)

    //Parametros
    private boolean atuSeparadores ;
    private boolean atuRotas ;
    private boolean atuArea ;
    private boolean atuUsuarios ;
    private boolean atuListaPedidos ;

    private boolean atuAtualizaSituacao ;
    private boolean atuVolumesTipos ;
    private boolean atuConfiguracao ;

    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays null if building the thread throws, which is why onStop checks it before
        // cancelling.
        thread = null;
        context = this;
      
        setContentView(R.layout.atualizatelamemo);
        memoLog = (EditText)findViewById(R.id.atualizaMemo_memoLog);
        lblTitulo = (TextView)findViewById(R.id.atualizaMemo_lblTitulo);


        //Tamanho Fonte
        float nTamanhoFonte = BibGeral.tamanhoFontePx(this);
        // A non-positive size leaves the text sizes from the layout in place.
        if( nTamanhoFonte > 0 ){
            lblTitulo.setTextSize(nTamanhoFonte);
            memoLog.setTextSize(nTamanhoFonte);
        }


        // Read the bundle
        Bundle parametros = getIntent().getExtras();
        // Bundle.getInt returns 0 for a missing key, so an absent flag is off; only the exact
        // value 1 turns an update on, e.g. 2 is treated as off.
        if(parametros != null){
            atuSeparadores = ( parametros.getInt("SEPARADOR") == 1 ? true : false );
            atuRotas       = ( parametros.getInt("ROTAS") == 1 ? true: false );
            atuArea        = ( parametros.getInt("AREA") == 1 ? true: false );
            atuUsuarios    = ( parametros.getInt("USUARIO") == 1 ? true: false );
            atuListaPedidos =( parametros.getInt("LISTAPEDIDOS") == 1 ? true: false );
            atuAtualizaSituacao = ( parametros.getInt("ATUALIZASITUACAO") == 1 ? true: false );
            atuVolumesTipos = ( parametros.getInt("VOLUMESTIPOS")==1 ? true: false );
            atuConfiguracao = ( parametros.getInt("CONFIGURACAO") == 1 ? true: false);
        }
        else{
            atuSeparadores = false;
            atuRotas       = false;
            atuArea        = false;
            atuUsuarios    = false;
            atuListaPedidos = false;

            atuAtualizaSituacao = false;
            atuVolumesTipos = false;
            atuConfiguracao = false;
        }

        // Any text change to the title after this point finishes the Activity. The label is passed
        // to the thread through setLblVinculo, which gives whoever holds it a way to close the
        // screen.
        lblTitulo.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ((Activity)context).finish();
            }
        });

        //Bloquear o Timeout da Tela
        wl = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen"); //Controla o Timeout da tela ( Desliga automaticamente)


        // Any exception while building or starting the thread is written into the memo instead of
        // propagating out of onCreate.
        try{
            //Limpa o MemoLog
            memoLog.setText("");

            //Inicia a atualizacao
            thread  =  new AtualizaThread();
            thread.setAtuSeparadores(atuSeparadores);
            thread.setAtuRotas(atuRotas);
            thread.setAtuArea(atuArea);
            thread.setAtuUsuarios(atuUsuarios );
            thread.setAtuListaPedidos(atuListaPedidos);

            thread.setAtuAtualizaSituacao(atuAtualizaSituacao);
            thread.setAtuVolumesTipos(atuVolumesTipos);
            thread.setAtuConfiguracao( atuConfiguracao );

            thread.setMemoLog(memoLog);
            thread.setLblVinculo(lblTitulo); //Texto para ouvir a mudanca do Texto e assim dar o extil da Activit
            thread.setContext( this );
            thread.execute("");
            
        }
        catch(Exception e)
        {
            logar("Erro !!!\n" + e.getMessage());
        }
        
    }

    
    /**
     * Appends cLinha to the memo, adding a newline only when the memo already has text, then puts
     * the cursor two characters before the end. Empty input is skipped and still returns true; any
     * exception is swallowed and reported as false. Example: memo "A" plus "B" gives "A\nB" with
     * the cursor at 3 - 2 = 1.
     */
    public boolean logar(String cLinha){
        boolean lRet = true;
        try
        {
            if( cLinha.length() > 0 && (! memoLog.equals(null) ) ){
                 if (memoLog.getText().length()  > 0){
                    memoLog.setText( memoLog.getText() + "\n" + cLinha);
                }else{
                    memoLog.setText( memoLog.getText() + cLinha);
                }
                 memoLog.setSelection(memoLog.getText().toString().length() - 2);
            }
        }
        catch(Exception e){
            lRet = false;
        }


        return lRet;
    }

    /**
     * Releases the wake lock taken in onResume so the screen can turn off while the Activity is
     * not in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        wl.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        //Liga o Wl para ele nao desligar o timeout da Tela
        wl.acquire();
    }

    /**
     * Cancels the update once the screen is no longer visible, through both cancel(true) and the
     * thread's own cancelar(). Errors from either are ignored so super.onStop() still runs.
     */
    @Override
    public void onStop(){
        try{
            if( thread != null ){
                thread.cancel(true);
                thread.cancelar();
            }
        }
        catch(Exception e){

        }

        super.onStop();
    }


    
}
