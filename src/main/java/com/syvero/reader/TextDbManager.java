/*
 * Keeps a registry of text databases (GitaDatabase) and of cross-reference books (ComparableBook),
 * found as .db files in one storage folder, and tracks which text type and language are currently
 * selected, saved in shared preferences under DB_TYPE and DB_LANGUAGE. The constructor reads the
 * saved selection and resolves the folder through initPaths. scanDirectory fills the registry by
 * parsing file names and calling addText. findText is the lookup that most other methods go
 * through, and it opens a database lazily on first use. The lists, dirPath and the selection are
 * static, so every instance shares them, and constructing a new manager empties both lists.
 */
package com.syvero.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.syvero.reader.compare.ComparableBook;
import com.syvero.reader.compare.ErrorReporter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Locale;

public class TextDbManager {
	/**
	 * Current selection, shared by all instances; the constructor, selectText and loadSelectedText
	 * overwrite it.
	 */
	static String language = "eng";
	static String textType = "texts";
	private static ArrayList<GitaDatabase> loadedTexts; 
	private static String dirPath;
	/**
	 * Per instance, unlike the static fields; filled lazily by the first scanDirectory call.
	 */
	private String dataDir = "";
	private static ArrayList<ComparableBook> loadedRefs;


	TextDbManager(Context context) {
		try {
			// The locale's display name only picks the fallback; a saved DB_LANGUAGE preference
			// read two lines below takes priority.
			String curLangCode = Locale.getDefault().getDisplayLanguage();
			language = "eng";
			if (curLangCode.equals("Русский") || curLangCode.equals("Russian"))
				language = "rus";
			
			language = AppUtils.prefs.getString("DB_LANGUAGE", language);
			textType = AppUtils.prefs.getString("DB_TYPE", "texts");
			
			// Reassigning the static lists drops whatever an earlier instance had loaded.
			loadedTexts = new ArrayList<GitaDatabase>();
			loadedRefs = new ArrayList<ComparableBook>();
			initPaths(context);
		} catch (Exception e) {
			ErrorReporter.reportError(e);
			Toast.makeText(context, e.getMessage(),	Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Reads the app's private data directory from its own package info; returns "" if the package
	 * lookup fails.
	 */
	private String getDataDir() {
		PackageManager m = AppUtils.appContext.getPackageManager();
		String dataDir = "";
		try {
			PackageInfo p = m.getPackageInfo(AppUtils.appContext.getPackageName(), 0);
			dataDir = p.applicationInfo.dataDir;
		} 
		catch (PackageManager.NameNotFoundException e) {
			ErrorReporter.reportError(e);
		}
		
		return dataDir;
	}
	
	/**
	 * The default folder is external storage, or the internal files directory when that is null,
	 * plus a fixed subfolder. Below API 23 a custom path from StorageSettings overrides it: the
	 * subfolder is created under that path, and if it can't be created the app-specific external
	 * files directory is used instead. For example, externalPath "/mnt/sd2" gives dirPath
	 * "/mnt/sd2/Gitabase/".
	 */
	public void initPaths(Context ctx) {
		File mydir = Environment.getExternalStorageDirectory(); 
		if (mydir == null)
			mydir = ctx.getFilesDir();
		
		dirPath = mydir.getPath() + "/Gitabase/";
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			StorageSettings storage = new StorageSettings();
			storage.load();
			
			File dir = null;
			// An empty externalPath means no custom storage was chosen, so the default from above
			// stays.
			if (!storage.externalPath.equals(""))
				dir = new File(storage.externalPath);
			
			boolean bCreateDir = false;
			
			if (dir != null) {
				dir = new File(dir.getPath() + "/Gitabase/");
				mydir = dir;
				if (!dir.exists())
					bCreateDir = dir.mkdirs();
				else 
					bCreateDir = true;
				
				// bCreateDir is true when the folder already existed or mkdirs succeeded.
				if (bCreateDir)
					dirPath = mydir.getPath() + "/";
				else
					dirPath = ctx.getExternalFilesDir(null).getAbsolutePath() + "/";
			}		
		}
	}
	
	/**
	 * Reads only the loaded registry, so it is false before any scan; "help" databases don't count
	 * because listLanguages skips them.
	 */
	public boolean hasRussian() {
		ArrayList<String> langs = listLanguages(); 
		if (langs.contains("rus")) 
			return true;
		
		return false;
	}
	
	/**
	 * Clears both lists first, so the registry reflects only this folder. An empty path rescans
	 * the current dirPath, and any other path becomes the new dirPath used later by findText and
	 * getDbPath.
	 */
	public void scanDirectory(String path, boolean bLoadBooks) {
		try {
			loadedTexts.clear();
			loadedRefs.clear();
			
			if (path.equals(""))
				path = dirPath;
			
			dirPath = path;

			if (dataDir.equals("")) 
				dataDir = getDataDir();
			
			File dir = new File(path);
			// matches needs the whole path to fit, so only names ending in ".db" pass.
			FileFilter fileFilter = new FileFilter() {
				public boolean accept(File file) {
					String path = file.getAbsolutePath();
					if (path.matches(".*\\.db")) 
						return true;
					
					return false;
				}
			};
			
			// If the folder is missing, listFiles returns null and the loop throws; the catch at
			// the end swallows it and leaves both lists empty.
			File[] files = dir.listFiles(fileFilter);
			for (int i = 0; i<files.length; i++) {
				String fileName = files[i].getAbsolutePath();
				if (!fileName.contains(PrefKeys.gitabaseName)) 
					continue;
				
				// skips the prefix and the separator after it; the rest is <type>_<lang>.db
				fileName = fileName.substring(fileName.indexOf(PrefKeys.gitabaseName) + 9);
				// Example: a remainder of "texts_eng.db" gives loc 5 and type "texts", then loc2 9
				// and lang "eng". A name with no "_" leaves the type empty and is skipped below.
				int loc = fileName.indexOf("_");
				String textType = "";
				if (loc != -1)
					textType = fileName.substring(0, loc);
				int loc2 = fileName.indexOf(".");
				String lang = "";
				if (loc2 != -1)
					lang = fileName.substring(loc + 1, loc2);
				
				if (!textType.equals("") && !lang.equals(""))
					addText(textType, lang, path, bLoadBooks);
			}
		}
		catch (Exception e) {	/* skip */	}
	}
	
	/**
	 * When nothing is loaded, it first tries the file at dirPath directly; if its version check
	 * passes, that database becomes the only entry and is returned without a scan, and loadBooks
	 * isn't called, so loadedRefs stays empty. Otherwise it rescans with books and then searches.
	 * A match needs an exact language and type; the result is null when none matches or on
	 * SQLException.
	 */
	public GitaDatabase findText(String textType, String language) {
		try {
			if (loadedTexts.size() == 0) {
				GitaDatabase db = new GitaDatabase(dirPath, language, textType);
				if (db.checkDbVersion()) {
					loadedTexts.add(db);
					if (db.getDatabase() == null)
						db.openDatabase();
					return db;
				}
				else
					scanDirectory("", true);
			}
			for (int i=0; i<loadedTexts.size(); i++) {
				GitaDatabase obj = loadedTexts.get(i);
				if (obj != null) {
					if (obj.language.equals(language) && obj.textsType.equals(textType)) {
						if (obj.getDatabase() == null)
							obj.openDatabase();
						return obj;
					}
				}
			}
		} catch (SQLException e) {
			ErrorReporter.reportError(e);
		}
		return null;
	}
	
	/**
	 * Distinct languages in load order; "help" databases are excluded.
	 */
	public ArrayList<String> listLanguages() {
		ArrayList<String> langs = new ArrayList<String>();
		for (int i=0; i<loadedTexts.size(); i++) {
			GitaDatabase obj = loadedTexts.get(i);
			if (obj != null) {
				if (!langs.contains(obj.language) && !obj.textsType.equals("help"))
					langs.add(obj.language);
			}
		}
		return langs;
	}

	public ArrayList<String> listTextLabels() {
		ArrayList<String> labels = new ArrayList<String>();
		
		try {
			for (int i=0; i<loadedTexts.size(); i++) {
				GitaDatabase obj = loadedTexts.get(i);
				if (obj != null) {
					// A label looks like "texts-eng-" followed by whatever getDbVersion returns.
					String key = obj.textsType + "-" + obj.language + "-" + obj.getDbVersion();
					if (!labels.contains(key))
						labels.add(key);
				}
			}
		} catch (Exception e) {
			ErrorReporter.reportError(e);
		}
		
		return labels;
	}
	

	/**
	 * Adds "/" only when dirPath doesn't already end with one.
	 */
	public String getDbPath(String textType, String lang) {
		String sep = "";
		if (dirPath != null && !dirPath.substring(dirPath.length()-1).equals("/"))
			sep = "/";
		
		String path = dirPath + sep + GitaDatabase.buildDbFileName(textType, lang);
		return path;
	}

	/**
	 * Calls findText only when the registry isn't empty, which keeps a scan from re-entering
	 * findText's empty-registry path. Returns false when the pair is already loaded, when the
	 * version check fails, or on any exception. With bLoadBooks, the database appends its books to
	 * the shared loadedRefs.
	 */
	public boolean addText(String textType, String lang, String forDir, boolean bLoadBooks) {
		try {
			GitaDatabase db = loadedTexts.size() == 0 ? null : findText(textType, lang);
			if (db == null) {
				db = new GitaDatabase(forDir, lang, textType);
				if (db.checkDbVersion()) {
					loadedTexts.add(db);

					if (bLoadBooks)
						db.loadBooks(loadedRefs);
					
					return true;
				}
			}
		}
		catch (Exception e) {
			ErrorReporter.reportError(e);
		}
		
		return false;
	}
	
	/**
	 * Level 2 allows a fallback to the first listed language that has this text type; any other
	 * level requires an exact match. Each success updates both the static selection and the
	 * preferences.
	 */
	public boolean selectText(String textType, String language, int level) {
		if (findText(textType, language) != null) {
			TextDbManager.textType = textType;
			TextDbManager.language = language;
			
			AppUtils.prefs.edit().putString("DB_TYPE", textType).commit();
			AppUtils.prefs.edit().putString("DB_LANGUAGE", language).commit();

			return true;
		}
		else if (level == 2) {
			ArrayList<String> langs = listLanguages();
			for (int i=0; i<langs.size(); i++) {
				String lang = langs.get(i);
				if (findText(textType, lang) != null) {
					TextDbManager.textType = textType;
					TextDbManager.language = lang;

					AppUtils.prefs.edit().putString("DB_TYPE", textType).commit();
					AppUtils.prefs.edit().putString("DB_LANGUAGE", lang).commit();
					
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * The preference default here is "rus", unlike the constructor's. The fallback order is
	 * Russian "help" (only on a Russian-named device locale), then the first loaded text, and the
	 * static selection follows whatever is returned.
	 */
	public GitaDatabase loadSelectedText(SharedPreferences prefs) {
		language = prefs.getString("DB_LANGUAGE", "rus");
		textType = prefs.getString("DB_TYPE", "texts");
		
		if (language.equals(""))
			language = "eng";
		if (textType.equals(""))
			textType = "texts";
		
		GitaDatabase db = findText(textType, language);
		if (db == null) {
			if (loadedTexts.size() == 0)	 
				return null;
			
			// tries to find Russian "help"  
			try { 
				String curLangCode = Locale.getDefault().getDisplayLanguage();
				if (curLangCode.equals("Русский") || curLangCode.equals("Russian")) {
					db = findText("help", "rus");
					if (db != null) {
						language = db.language;
						textType = db.textsType;
						return db;
					}
				}
			} catch (Exception e) {
				ErrorReporter.reportError(e);
			}
			
			// Index 0 is whichever file was added first during the scan.
			db = loadedTexts.get(0);
			if (db != null) {
				language = db.language;
				textType = db.textsType;
			}
		}

		return db;
	}	
	
	public String getDirPath() {
		return dirPath;
	}
	
	public ArrayList<String> listTypes() {
		ArrayList<String> types = new ArrayList<String>();
		for (int i=0; i<loadedTexts.size(); i++) {
			GitaDatabase obj = loadedTexts.get(i);
			if (!types.contains(obj.textsType)) 
				types.add(obj.textsType);
		}
		return types;						
	}
	
	public GitaDatabase getCurrentText() {
		return findText(textType, language);
	}
	
	public ArrayList<String> listTextKeys() {
		ArrayList<String> textKeys = new ArrayList<String>();
		for (int i=0; i<loadedTexts.size(); i++) {
			GitaDatabase obj = loadedTexts.get(i);
			if (!textKeys.contains(obj.textsType)) 
				textKeys.add(obj.language + ":" + obj.textsType);
		}
		return textKeys;						
	}
	
	/**
	 * Marks a loaded database busy when another language has the same text type loaded. For
	 * example, with texts/eng and texts/rus both loaded, both are set busy. The findText call may
	 * open the other database.
	 */
	public void refreshUpdates() {
		try {
			ArrayList<String> langs = listLanguages();
			for (int i=0; i<loadedTexts.size(); i++) {
				GitaDatabase fromDb = loadedTexts.get(i);
				if (fromDb != null) { 
					for (int j=0; j<langs.size(); j++) {
						String lang = langs.get(j);
						if (!lang.equals(fromDb.language)) {
							GitaDatabase toDb = findText(fromDb.textsType, lang);
							if (toDb != null) {
								fromDb.setBusy(true);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			ErrorReporter.reportError(e);
		}
	}
	
	/**
	 * Only books whose sourceTitle equals textType are considered, and the one book matching
	 * keySearch, srcTitle and keySearch2 is excluded. symmetric keeps books with a different
	 * bookCode; otherwise only books with the same bookCode are kept.
	 */
	public ArrayList<ComparableBook> findRefs(boolean symmetric, String textType, String srcTitle, String keySearch, int keySearch2) {
		ArrayList<ComparableBook> listCQ = new ArrayList<ComparableBook>();
		try {
			for (int i=0; i<loadedRefs.size(); i++) {
				ComparableBook book = loadedRefs.get(i);
				boolean b1 = book.bookCode.equals(keySearch) && book.bookSource.equals(srcTitle) && book.recordId == keySearch2;
				if (!b1 && textType.equals(book.sourceTitle)) {
					if ((symmetric && !keySearch.equals(book.bookCode)) || (!symmetric && keySearch.equals(book.bookCode)))
						listCQ.add(book);
				}
			}
		} catch (Exception e) {
			ErrorReporter.reportError(e);
		}

		return listCQ;
	}
	
	/**
	 * Disconnects the database, removes it from the registry, then deletes the file at getDbPath,
	 * which is built from the current dirPath. Returns true only when that file existed.
	 * Exceptions are rethrown to the caller.
	 */
	public boolean deleteText(String textType, String languageIn) {
		try {
			GitaDatabase db = findText(textType, languageIn);
			if (db == null)
				return false;
			
			db.disconnect();
			
			for (int i=0; i<loadedTexts.size(); i++) {
				GitaDatabase obj = loadedTexts.get(i);
				if (obj.language.equals(languageIn) && obj.textsType.equals(textType))
					loadedTexts.remove(i);
			}
			
			File file = new File(getDbPath(textType, languageIn));
			if (file.exists()) {
				file.delete();
				return true;
			}
		} catch (Exception e) {
			throw e;
		}
		
		return false;
	}
	
	public void savePrefs(String textType, String lang) {
		AppUtils.prefs.edit().putString("DB_TYPE", textType).commit();
		AppUtils.prefs.edit().putString("DB_LANGUAGE", lang).commit();
	}

	public GitaDatabase getDatabase(String textType, String language) {
		return findText(textType, language);
	}

	/** Full title of a book, or its short name: the compare code if it has one, else its code. */
	public String getBookTitle(boolean full, String compareCode, String textType, String language, int bookId) {
		GitaDatabase db = findText(textType, language);
		if (db == null)
			return "";
		if (full)
			return db.getBookTitle(bookId);
		return (compareCode != null && !compareCode.isEmpty()) ? compareCode : db.getBookCode(bookId);
	}

	/** The screen that held this gitabase lets it go. */
	public void releaseDatabase(String textType, String language) {
		// Does nothing when the pair can't be found; findText may open the database just to clear
		// its flag.
		GitaDatabase db = findText(textType, language);
		if (db != null)
			db.setBusy(false);
	}
}
