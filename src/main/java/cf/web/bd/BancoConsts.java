/*
 * Holds the SQL that creates the local SQLite tables for configuration, areas, separators, users,
 * volume types, volume types per area and routes. Each string carries two statements joined by
 * ';': a CREATE TABLE IF NOT EXISTS, then a CREATE UNIQUE INDEX on _id. Every column except _id is
 * nullable. Yes/no flags such as MOSTRARVALOR or PDABLOQUEARENTREGA are stored as TEXT, matching
 * the "SIM"/"NAO" strings the bean classes compare against.
 */
package cf.web.bd;

/**
 * The table part is guarded by IF NOT EXISTS but the index part is not. Running a whole string
 * again against a database that already has the index makes the table statement a no-op and the
 * index statement fail. ALMOXAREA declares _id without AUTOINCREMENT, so its ids follow plain
 * SQLite rowid rules and may be reused after deletions. The other tables never reuse automatically
 * chosen ids. ALMOXVOLUMESTIPOAREA pairs a volume type id with an area id, with no foreign key
 * declared.
 */
public class BancoConsts {

            // Configuracao
            public static String TABELA_CONFIG = "CREATE TABLE IF NOT EXISTS CONFIG " 
                                                 +"(" 
                                                 +"_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                                                 +"IP TEXT NULL,"
                                                 +"ALMOXUSUARIO_ID INTEGER NULL,"
                                                 +"VERSAO TEXT NULL, "
                                                 +"MOSTRARVALOR TEXT NULL "
                                                 +"); CREATE UNIQUE INDEX PK_CONFIG ON CONFIG (_id DESC);";

            //Area
            public static String TABELA_ALMOXAREA = "CREATE TABLE IF NOT EXISTS ALMOXAREA "
                                                         +"("
                                                         +"_id INTEGER PRIMARY KEY NOT NULL,"
                                                         +"DESCRICAO TEXT NULL,"
                                                         +"PDABLOQUEARENTREGA TEXT NULL,"
                                                         +"BLOQUEARENCAMINHAR TEXT NULL "
                                                         +");"
                                                         +"CREATE UNIQUE INDEX PK_ALMOXAREA ON ALMOXAREA (_id);";
			
			
			                                             	
			// Separador     
            public static String TABELA_ALMOXSEPARADOR = "CREATE TABLE IF NOT EXISTS ALMOXSEPARADOR " 
                                                            +"(" 
                                                            +"_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                                                            +"NOME TEXT NULL, " 
                                                            +"TIPO INTEGER NULL, "
                                                            +"BLOQUEIACODBARRAS TEXT NULL"
                                                            +"); CREATE UNIQUE INDEX PK_ALMOXSEPARADOR ON ALMOXSEPARADOR (_id DESC);";												 
			
			
			 //Usuarios 
            public static String TABELA_ALMOXUSUARIO = "CREATE TABLE IF NOT EXISTS ALMOXUSUARIO " 
                                                        +"(" 
                                                        +"_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                                                        +"NOME TEXT NULL, "
                                                        +"SENHA TEXT NULL "
                                                        +"); CREATE UNIQUE INDEX PK_ALMOXUSUARIO ON ALMOXUSUARIO (_id DESC);";			

            // Volumes Tipo
            public static String TABELA_ALMOXVOLUMESTIPO = "CREATE TABLE IF NOT EXISTS ALMOXVOLUMESTIPO " 
                                                            +"(" 
                                                            +"_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                                                            +"DESCRICAO TEXT NULL, "
                                                            +"ALUMINIO INTEGER NULL "
                                                            +"); CREATE UNIQUE INDEX PK_ALMOXVOLUMESTIPO ON ALMOXVOLUMESTIPO (_id DESC);";		
			
			
            // Volumes Tipo por Area
            public static String TABELA_ALMOXVOLUMESTIPOAREA = "CREATE TABLE IF NOT EXISTS ALMOXVOLUMESTIPOAREA " 
                                                                +"(" 
                                                                +"_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                                                                +"ALMOXVOLUMESTIPO_id INTEGER NULL,"
                                                                +"ALMOXAREA_ID INTEGER NULL "
                                                                +"); CREATE UNIQUE INDEX PK_ALMOXVOLUMESTIPOAREA ON ALMOXVOLUMESTIPOAREA (_id DESC);";									
						
            /**
             * A routes table with just an id and a name; SQLite accepts the missing space before
             * the parenthesis. Like the other fields it is static but not final, so it is not a
             * compile-time constant and its value is read from this class at run time.
             */
            public static String TABELA_ROTAS = "CREATE TABLE IF NOT EXISTS ROTAS"
                                                +"(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                                                +"NOME TEXT NULL "
                                                +"); CREATE UNIQUE INDEX PK_ROTAS ON ROTAS (_id DESC);";
                                

			
}
