package com.syvero.reader;

public class BookData {
	long id;
	String imageName;
	String title;
	String summary;
	int fileSize;
	String publisher;
	String subject;
	String language;
	String version;
	String author;
	String fileName;
    String folder;    
    String  dbType;
	int pageCount;
	int sortOrder;
	// a user note (UserDataHelper.getNote): its kind, texts and the verse it belongs to
	int type;
	String text;
	String content;
	String subtitle;
	String book;
	String section;
	String chapter;
	String verse;
	String subVerse;
	int refNumber;
	int refIndex;
}
