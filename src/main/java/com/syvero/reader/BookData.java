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
}
