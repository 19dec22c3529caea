/*
 * Holds the app's interface texts in four languages and looks them up by key. A locale or language
 * code is reduced by its two-letter prefix to a column index. initLocale or setLanguage then
 * copies that column of the table into a shared hashtable keyed by the first column, and getString
 * reads from that map. So one of those two must run before any lookup. split breaks the
 * pipe-joined menu rows into separate item labels.
 */
package de.alnemex.counter;

import java.util.Hashtable;

public final class Strings {
	/**
	 * Key-to-text map for the current language; it stays null until initLocale or setLanguage
	 * builds it.
	 */
	private static Hashtable strings;
	/**
	 * Returned by getString for any key that has no row in the table.
	 */
	private static String missingText = "???";

	/**
	 * Column of stringTable in use. It starts at 0, the key column, so the first setLanguage call
	 * always sees a different index and builds the map.
	 */
	private static int languageIndex = 0;

	/**
	 * Each row holds a key and then German, English, Spanish and French text in columns 1 to 4.
	 * Menu rows pack several item labels joined with '|', and the File_ rows hold resource paths.
	 */
	private static String[][] stringTable = {
		{ "Menu_Exit", "Schließen", "Close", "Terminar", "Terminer" }, { "Menu_Back", "Zurück", "Back", "Atrás", "Précédent" }, { "Menu_OK", "OK", "OK", "OK", "OK" }, { "Menu_Cancel", "Abbruch", "Cancel", "Cancelar", "Arrêtez" },
		{ "Menu_Select", "Auswahl", "Select", "Seleccionar", "Sélectionnez" }, { "Menu_Edit", "Ändern", "Edit", "Modificar", "éditer" }, { "Menu_Reset", "Nullsetzen", "Reset", "Poner a cero", "Remise à zéro" },
		{ "Menu_Pie", "Kreis", "Pie", "Círculo", "Cercle" }, { "Menu_BarChart", "Balken", "Bars", "Rectángulo", "Barres" }, { "Menu_Grid", "Tasten", "Keypad", "Teclado", "Clavier" },
		{ "Menu_Vote", "Verdeckt", "Hidden", "Ocultado", "Caché" }, { "Menu_Upload", "Veröffentlichen", "publish", "Publicar", "Publier" }, { "Menu_Startupload", "Start", "Start", "Start", "Start" },
		{ "Menu_StartSms", "Senden", "Send", "Enviar", "Envoyer" }, { "Menu_StartMenu", "Start|Einstellungen|Versenden|Hilfe|Info|Schließen", "Start|Settings|Share|Help|About|Exit", "Iniciar|Ajuste|Enviar|Ayuda|Información|Terminar", "Commencer|Paramètres|Envoyer|Aide|Infos|Terminer" },
		{ "Menu_SettingMenu", "Beschreibung|Tasten zuweisen|Farben|Signal|Sprache|Zurück", "Description|Key Labels|Key Colors|Signal|Language|Back", "Descripción|Teclas|Color|Señal|Lengua|Atrás", "Description|Boutons|Couleurs|Signal|Langue|Précédent" },
		{ "Menu_ShareMenu", "Upload|SMS|Tags|Zurück", "Upload|SMS|Tags|Back", "Subir|SMS|Tags|Atrás", "Télécharger|SMS|Tags|Précédent" }, { "Menu_LangMenu", "Deutsch|English|Espanol|Français|Zurück", "Deutsch|English|Espanol|Français|Back", "Deutsch|English|Espanol|Français|Atrás", "Deutsch|English|Espanol|Français|Précédent" }, { "Title_About", "Produktinfo", "About", "Información", "Infos" },
		{ "Title_Help", "Hilfe", "Help", "Ayuda", "Aide" }, { "Title_Filename", "Dateiname", "Filename", "Nombre de fichero", "Fichier" },
		{ "Title_Counting", "Zählen", "Counting", "Contar", "Dénombrer" }, { "Title_Set", "Einstellungen", "Settings", "Ajuste", "Paramètres" }, { "Title_Beta", "Beta Version", "Beta Version", "Versión beta", "Version bêta" },
		{ "Title_KeyLabels", "Tasten", "Key Labels", "Teclas etiquetado", "Inscription boutons" }, { "Title_AssignKey", "Taste zuweisen", "Assign Key", "Teclas", "Designer button" },
		{ "Title_Lang", "Sprache", "Language", "Lengua", "Langue" }, { "Title_Description", "Beschreibung", "Description", "Descripción", "Description" },
		{ "Title_Signal", "Signal nach ...", "Signal after ...", "Señal tras ...", "Signal après ..." }, { "Title_Color", "Farbe", "Color", "Color", "Couleur" }, { "Title_Reset", "Nullsetzen", "Reset", "Poner a cero", "Remise" },
		{ "Title_Share", "Versenden", "Share", "Enviar", "Envoyer" }, { "Title_Upload", "Upload", "Upload", "Subir", "Télécharger" }, { "Title_Uploading", "Uploading", "Uploading", "Subiendo", "Télécharger" },
		{ "Title_SMS", "SMS", "SMS", "SMS", "SMS" }, { "Title_SmsSending", "Versand", "Sending", "SMS", "SMS" }, { "Title_Error", "Fehler", "Error", "Error", "Erreur" }, { "Title_Tags", "Tags", "Tags", "Tags", "Tags" }, { "Label_Code", "Ihr Code:", "Your code:", "Su código:", "Votre code:" },
		{ "Label_Uploadprogress", "Sende Zählung zur Webseite", "Uploading result to webpage", "Subiendo:", "En train de télécharger" }, { "Label_Uploadsuccess", "Fertig", "Result uploaded", "Listo", "fini" }, { "Label_Uploaderror", "Fehler beim upload", "Upload not successful", "error", "erreur" },
		{ "Label_NoCount", "Zähler sind noch 0", "First start to count, then you can upload", "Contar primero, después subir", "Il faut compter, après télécharger" }, { "Label_Sum", "Summe", "Total", "Suma", "Total" }, { "Label_Sms_Num", "An", "To", "Por", "Par" },
		{ "Label_Sendingprogress", "Sende SMS", "Sending SMS", "Enviando SMS", "l'envoi de SMS" }, { "Label_Sendingsuccess", "Fertig", "Result sent", "Listo", "prêt" },
		{ "Label_Sendingerror", "Fehler beim senden", "Sent not successful", "error", "erreur" }, { "Label_Tag_Country", "Land (Code):", "Country short code:", "país (código)", "Pays (code)" }, { "Label_Tag_Subject", "Thema:", "Subject:", "Tema:", "Sujet:" },
		{ "Info_SMS", "Senden Sie eine SMS mit Ihrem Resultat.", "Send an SMS with the result.", "Envíar un SMS con el resultado", "Envoyer un SMS avec les résultats." }, { "Error_Please", "Bitte melden Sie uns diesen Fehler.", "Please inform us about this error.", "Please inform us about this error.", "Please inform us about this error." },
		{ "Ask_Reset", "Zähler auf 0 setzen?", "Set Counters to 0?", "Poner a cero?", "Remise à zéro?" }, { "Default_Description", "Studie", "Survey", "censo", "Comptage" }, { "File_Help", "/t/helptext-de.jtx", "/t/helptext.jtx", "/t/helptext-es.jtx", "/t/helptext-fr.jtx" },
		{ "File_Upload", "/t/upload-de.jtx", "/t/upload-en.jtx", "/t/upload-es.jtx", "/t/upload-fr.jtx" }, { "File_newfailed", "Bitte Namen überprüfen", "Check the name", "Check the name", "Check the name" },
		{ "", "", "", "", "", "" }, };

	/**
	 * Parses the string and returns an array of tokens separated by the
	 * '|' character.
	 */
	public final static String[] split(String msg, char separator) {
		// The token count is one more than the number of '|' characters. For example,
		// "Upload|SMS|Tags|Back" has three bars and gives four tokens, and an empty string gives
		// one empty token.
		int count = 1;
		int length = msg.length();
		for (int i = 0; i < length; i++) {
			if (msg.charAt(i) == '|') {
				count++;
			}
		}
		String[] tokens = new String[count];
		int tpos = 0;
		int tstart = 0;
		// The second pass cuts a token at each bar, so two adjacent bars yield an empty token
		// between them.
		for (int i = 0; i < length; i++) {
			if (msg.charAt(i) == '|') {
				tokens[tpos] = msg.substring(tstart, i);
				tpos++;
				tstart = i + 1;
			}
		}
		// The text after the last bar, or the whole string if there is no bar, becomes the final
		// token.
		tokens[tpos] = msg.substring(tstart, length);
		return tokens;
	}

	public final static String getString(String key) {
		// Needs strings to have been built by initLocale or setLanguage first.
		String name = (String) strings.get(key);
		if (name == null)
			return missingText;
		return name;
	}

	public static void setLanguage(String language) {
		// Null or unrecognized codes select English (column 2). Matching is by prefix, so "de-AT"
		// selects German (column 1) and "fr_CA" selects French (column 4).
		int lang = 2;
		if (language != null) {
			if (language.startsWith("de"))
				lang = 1;
			else if (language.startsWith("es"))
				lang = 3;
			else if (language.startsWith("fr"))
				lang = 4;
			else
				lang = 2;
		}
		// The map is rebuilt only when the column changes, so repeated calls with the same
		// language keep the existing map.
		if (lang != languageIndex) {
			languageIndex = lang;
			// A fresh map replaces the old one rather than being edited in place; 97 is only its
			// initial capacity.
			strings = new Hashtable(97);
			int length = stringTable.length;
			for (int i = 0; i < length; i++)
				strings.put(stringTable[i][0], stringTable[i][languageIndex]);
		}
	}

	public static void initLocale() {
		// Get locale string:
		String locale = System.getProperty("microedition.locale");
		// The property can be null when the platform reports no locale; an empty string then
		// matches no prefix and falls through to English.
		if (locale == null)
			locale = "";
		// determine index to language string:
		languageIndex = 2; // English as fallback
		if (locale.startsWith("de"))
			languageIndex = 1;
		else if (locale.startsWith("es"))
			languageIndex = 3;
		else if (locale.startsWith("fr"))
			languageIndex = 4;
		else
			languageIndex = 2;
		// Unlike setLanguage, this always rebuilds the map, even when the chosen column equals the
		// one already in use.
		strings = new Hashtable(97);
		int length = stringTable.length;
		for (int i = 0; i < length; i++)
			strings.put(stringTable[i][0], stringTable[i][languageIndex]);
	}

}
