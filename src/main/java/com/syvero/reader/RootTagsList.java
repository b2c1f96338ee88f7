/*
 * Opens the base list with tagId set to 0, assigned before the base onCreate runs so the value is
 * in place when it does; unlike the other lists, no note type is set here.
 */
package com.syvero.reader;

import android.content.Intent;
import android.os.Bundle;

public class RootTagsList extends BaseNotesList {
	private final int codeTen = 10; 
	private final int codeTwenty = 20;
	private final int codeThirty = 30;
	private final int codeForty = 40;
	private final int codeFifty = 50;
	private long rootId = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        
        this.tagId = 0;
        
        super.onCreate(savedInstanceState);
	}


}
