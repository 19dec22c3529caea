package de.alnemex.counter;

import java.util.Hashtable;
import java.util.Vector;

import unnamed.ResourceLoader;

public final class LocaleStrings {

    private static Hashtable translations;
    private static String missingText = "???";
    private static int languageIndex = 0;
    
    // holds all strings in all languages: key first, then one column per language
    private static String[][] stringTable = {

        {"Menu_Exit","Schließen","Close","Terminar","Terminer"},
        {"Menu_Back","Zurück","Back","Atrás","Précédent"},
        {"Menu_OK","OK","OK","OK","OK"},
        {"Menu_Cancel","Abbruch","Cancel","Cancelar","Arrêtez"},
        {"Menu_Select","Auswahl","Select","Seleccionar","Sélectionnez"},
        {"Menu_Edit","Ändern","Edit","Modificar","éditer"},
        {"Menu_Reset","Nullsetzen","Reset","Poner a cero","Remise à zéro"},
        {"Menu_Pie","Kreis","Pie","Círculo","Cercle"},
        {"Menu_BarChart","Balken","Bars","Rectángulo","Barres"},
        {"Menu_Grid","Tasten","Keypad","Teclado","Clavier"},
        {"Menu_Vote","Verdeckt","Hidden","Ocultado","Caché"},
        {"Menu_Upload","Veröffentlichen","publish","Publicar","Publier"},
        {"Menu_Startupload","Start","Start","Start","Start"},
        {"Menu_StartSms","Senden","Send","Enviar","Envoyer"},
        {"Menu_StartMenu", "Start|Einstellungen|Versenden|Hilfe|Info|Schließen",
                        "Start|Settings|Share|Help|About|Exit",
                        "Iniciar|Ajuste|Enviar|Ayuda|Información|Terminar",
                        "Commencer|Paramètres|Envoyer|Aide|Infos|Terminer"},
        {"Menu_SettingMenu", "Beschreibung|Tasten zuweisen|Farben|Signal|Sprache|Zurück",
                         "Description|Key Labels|Key Colors|Signal|Language|Back",
                         "Descripción|Teclas|Color|Señal|Lengua|Atrás",
                         "Description|Boutons|Couleurs|Signal|Langue|Précédent"},
        {"Menu_ShareMenu", "Upload|SMS|Tags|Zurück",
                       "Upload|SMS|Tags|Back",
                       "Subir|SMS|Tags|Atrás",
                       "Télécharger|SMS|Tags|Précédent"},
        {"Menu_LangMenu", "Deutsch|English|Espanol|Français|Russisch|Zurück",
                       "Deutsch|English|Espanol|Français|Russian|Back",
                       "Deutsch|English|Espanol|Français|Russian|Atrás",
                       "Deutsch|English|Espanol|Français|Russian|Précédent"},

        {"Title_About","Produktinfo","About","Información","Infos"},
        {"Title_Help","Hilfe","Help","Ayuda","Aide"},
        {"Title_Filename","Dateiname","Filename","Nombre de fichero","Fichier"},
        {"Title_Counting","Zählen","Counting","Contar","Dénombrer"},
        {"Title_Set","Einstellungen","Settings","Ajuste","Paramètres"},
        {"Title_Beta","Beta Version","Beta Version","Versión beta","Version bêta"},
        {"Title_KeyLabels","Tasten","Key Labels","Teclas etiquetado","Inscription boutons"},
        {"Title_AssignKey","Taste zuweisen","Assign Key","Teclas","Designer button"},
        {"Title_Lang","Sprache","Language","Lengua","Langue"},
        {"Title_Description","Beschreibung","Description","Descripción","Description"},
        {"Title_Signal","Signal nach ...","Signal after ...","Señal tras ...","Signal après ..."},
        {"Title_Color","Farbe","Color","Color","Couleur"},
        {"Title_Reset","Nullsetzen","Reset","Poner a cero","Remise"},
        {"Title_Share","Versenden","Share","Enviar","Envoyer"},
        {"Title_Upload","Upload","Upload","Subir","Télécharger"},
        {"Title_Uploading","Uploading","Uploading","Subiendo","Télécharger"},
        {"Title_SMS","SMS","SMS","SMS","SMS"},
        {"Title_SmsSending","Versand","Sending","SMS","SMS"},
        {"Title_Error","Fehler","Error","Error","Erreur"},
        {"Title_Tags","Tags","Tags","Tags","Tags"},

        {"Label_Code","Ihr Code:","Your code:","Su código:","Votre code:"},
        {"Label_Uploadprogress","Sende Zählung zur Webseite","Uploading result to webpage", "Subiendo:", "En train de télécharger"},
        {"Label_Uploadsuccess","Fertig","Result uploaded", "Listo", "fini"},
        {"Label_Uploaderror","Fehler beim upload","Upload not successful", "error", "erreur"},
        {"Label_NoCount","Zähler sind noch 0","First start to count, then you can upload", "Contar primero, después subir", "Il faut compter, après télécharger"},
        {"Label_Sum","Summe","Total","Suma","Total"},

        {"Label_Sms_Num","An","To","Por","Par"},
        {"Label_Sendingprogress","Sende SMS","Sending SMS", "Enviando SMS", "l'envoi de SMS"},
        {"Label_Sendingsuccess","Fertig","Result sent", "Listo", "prêt"},
        {"Label_Sendingerror","Fehler beim senden","Sent not successful", "error", "erreur"},

        {"Label_Tag_Country","Land (Code):","Country short code:","país (código)","Pays (code)"},
        {"Label_Tag_Subject","Thema:","Subject:","Tema:","Sujet:"},
              
        {"Info_SMS","Senden Sie eine SMS mit Ihrem Resultat.","Send an SMS with the result.", "Envíar un SMS con el resultado", "Envoyer un SMS avec les résultats."},
        {"Error_Please","Bitte melden Sie uns diesen Fehler.","Please inform us about this error.","Please inform us about this error.","Please inform us about this error."},
        {"Ask_Reset","Zähler auf 0 setzen?","Set Counters to 0?","Poner a cero?","Remise à zéro?",},
        {"Default_Description","Studie","Survey","censo","Comptage"},
        {"File_Help","/t/helptext-de.jtx",
                     "/t/helptext.jtx",
                     "/t/helptext-es.jtx",
                     "/t/helptext-fr.jtx"},
        
        {"File_Upload","/t/upload-de.jtx",
                       "/t/upload-en.jtx",
                       "/t/upload-es.jtx",
                       "/t/upload-fr.jtx"},

        {"File_newfailed","Bitte Namen überprüfen","Check the name", "Check the name", "Check the name"},

        // empty last row
        {"","","","","",""}

    };

    /* split a string at every '|' */
    public static String[] split(String source, char separator) {
       // The first pass counts the '|' characters to size the result: n separators give n+1
       // pieces. For example, "Start|Help|Exit" gives 3 pieces, an empty source gives one empty
       // piece, and a trailing '|' adds an empty last piece.
       int l = source.length();
       int p = 1;
       for(int i=0; i<l; i++) {
          if (source.charAt(i) == '|') p++;
       }
       String result[] = new String[p];
       p = 0;
       int last = 0;
       for(int i = 0; i < l; i++) {
	  if (source.charAt(i) == '|') {
	     result[p] = source.substring(last,i);
	     last = i + 1;
	     p++;
	  }
       }
       // The text after the last '|' (or the whole source if there is none) always fills the final
       // slot, so the array never has a null entry.
       result[p] = source.substring(last,l);
       return result;
    }

    /* look up a text */
    public static String getString(String what) {
       // The table must already be built by initLocale or setLanguage. An unknown key yields
       // missingText instead of null, so callers can use the result directly.
       String text = (String)translations.get(what);
       if (text == null) {
          text = missingText;
       }
       return text;
    }

    /* set the language of the app when it is already running */
    public static void setLanguage(final String locale) {
       // A null locale, or one matching no branch, ends up with column 2 (English).
       int newIndex = 2;
       String jtxFile = null;
       // the locale may be null
       if (locale != null) {
          if (locale.startsWith("de")) {                      // deutsch
             newIndex=1;
          }
          else if (locale.startsWith("es")) {                 // espaniole
             newIndex=3;
          }
          else if (locale.startsWith("fr")) {                 // french
             newIndex=4;
          }
          else if (locale.startsWith("ru")) {                 // russian
             // For "ru" the strings come only from the jtx file below, and stringTable is not
             // read. newIndex stays at its default and is not used on this path. languageIndex 0
             // marks no column as current, so the next stringTable language rebuilds the table.
             languageIndex=0;
             jtxFile="/t/ui-ru.jtx";                          // but load translations from jtx file
          }
          else {
             newIndex=2;                                      // default: english
          }
       }
       if (jtxFile!=null) {
          // just read in a new table
          translations = new Hashtable(97);
          // Lines starting with '#' are skipped. Every other line replaces the whole table, so
          // keys absent from the file fall back to missingText in getString.
          Vector jtx = ResourceLoader.readLines(jtxFile);
          for (int i=0; i<jtx.size(); i++) {
              String s;
              if ((s=(String)jtx.elementAt(i)).charAt(0)!='#') {
                  // jtx line has key:value
                  String key = s;
                  // Key and value split at the first ':' only. For example, "Title_Help:a:b" gives
                  // key "Title_Help" and value "a:b", and a line without ':' becomes a key with
                  // value "".
                  int i2 = s.indexOf(':');
                  if (i2>=0) key = s.substring(0,i2); // if found: substring before first ':'
                  String value = i2>=0 ? s.substring(i2+1) : ""; // substring after first ':' - and if not found: default
                  translations.put(key,value);
              }
          }
       }
       else {
          // The table is rebuilt only when the column changes, so repeating the current language
          // keeps the existing table.
          if (newIndex!=languageIndex) {
             languageIndex = newIndex;
             translations = new Hashtable(97);
             for (int i=0, n= stringTable.length; i<n; i++) {
                // Column 0 is the key. Columns 1 to 4 are German, English, Spanish and French,
                // matching the index values chosen above.
                translations.put(stringTable[i][0], stringTable[i][languageIndex]);
             }
          }
       }
    }

    /* select the language for the hashtable - then find the index */
    public static void initLocale() {
       // The property's leading language code picks the stringTable column; without it, English.
       final String locale = System.getProperty("microedition.locale");
       languageIndex = 2;    // default is English
       if (locale == null) {                 // not set on this device: english
          languageIndex=2;
       }
       else if (locale.startsWith("de")) {   // deutsch
          languageIndex=1;
       }
       else if (locale.startsWith("es")) {    // espaniole
          languageIndex=3;
       }
       else if (locale.startsWith("fr")) {    // french
          languageIndex=4;
       }
       else if (locale.startsWith("ru")) {    // russian
          // "ru" uses the French column here, because this method reads only stringTable and never
          // the Russian jtx file.
          languageIndex=4;
       }
       else {
          languageIndex=2;      // default: english
       }
       // and build the hastable
       translations = new Hashtable(97);
       for (int i=0, n= stringTable.length; i<n; i++) {
          translations.put(stringTable[i][0], stringTable[i][languageIndex]);
       }
    }

}
