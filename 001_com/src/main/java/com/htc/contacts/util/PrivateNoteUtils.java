package com.htc.contacts.util;

import android.text.TextUtils;
import android.util.Log;

import com.htc.contactslib.util.NoteUtils;

public final class PrivateNoteUtils {
	private static final String TAG = PrivateNoteUtils.class.getSimpleName();
	
	private static final String HTC_DATA_STARTING_TOKEN = "<HTCData>";
	private static final String HTC_DATA_ENDING_TOKEN = "</HTCData>";
	public static final String PRIVATE_CONTACT_TOKEN = "</Private>";
	
    protected static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    
    
    
    /**
     * add a privateNote token and return processed note
     */
    public static String addPrivateNote(String note) {
    	StringBuilder outputNote=new StringBuilder();
		if (TextUtils.isEmpty(note)) {
			appendPrivateCall(true, outputNote);
		} else {
			
			String transferredNote = NoteUtils.transferToNewFormat(note);
			String targetNote = null;
			
			int startPos = transferredNote.indexOf(HTC_DATA_STARTING_TOKEN);
            int endPos = transferredNote.lastIndexOf(HTC_DATA_ENDING_TOKEN);
            // Both tokens must be present, with the last closing tag at or after the first opening
            // tag; anything else counts as no HTCData block.
            if (endPos >= startPos && startPos != -1 && endPos != -1) {
            	// For "<HTCData></HTCData>" this is empty, which leads to the branch that writes a
            	// fresh block holding only the private token.
            	targetNote = transferredNote.substring(startPos+HTC_DATA_STARTING_TOKEN.length(), endPos);
            	if (TextUtils.isEmpty(targetNote)) {
                	//Note is an empty HTCData, just add <Private/> to HTCData
                	outputNote.append(NoteUtils.NewLinkMethod.extractNoteText(transferredNote)); 						
					appendPrivateCall(true, outputNote);
                } else {
                	int pos = targetNote.indexOf(PRIVATE_CONTACT_TOKEN);
                	if (pos == -1) {
                		//There is no <Private/> tag, need to add it.
                		outputNote.append(NoteUtils.NewLinkMethod.extractNoteText(transferredNote)); 			
						outputNote.append(HTC_DATA_STARTING_TOKEN);
						appendPrivateCall(false, outputNote);
						// Copying from just after the opening tag keeps the existing HTCData body
						// and its closing tag, so the private token becomes the first child of the
						// block.
						outputNote.append(transferredNote.substring(startPos+HTC_DATA_STARTING_TOKEN.length()));
                	} else { 
                		//There is already a <Private/> tag.
                		outputNote.append(transferredNote);
                	}
                }
            } else {
            	outputNote.append(NoteUtils.NewLinkMethod.extractNoteText(transferredNote)); 						
				appendPrivateCall(true, outputNote);
            }
			
		}
    	if(DEBUG) Log.d(TAG, "addPrivateNote: "+outputNote.toString());
		return outputNote.toString();
    }

	/**
	 * remove a privateNote token and return processed note
	 */
    public static String removePrivateNote(String note) {
    	if (!TextUtils.isEmpty(note)) {
			int startPos = note.indexOf(HTC_DATA_STARTING_TOKEN);
            int endPos = note.lastIndexOf(HTC_DATA_ENDING_TOKEN);
            
            if (endPos >= startPos && startPos != -1 && endPos != -1) { //This part is a HTCData.
            	String targetNote = note.substring(startPos+HTC_DATA_STARTING_TOKEN.length(), endPos);
            	if(!TextUtils.isEmpty(targetNote)){
	            	// When the private token is the whole block body, the full block is dropped
	            	// and only the plain note text remains.
	            	if(targetNote.trim().equals(PRIVATE_CONTACT_TOKEN)){
						note = NoteUtils.NewLinkMethod.extractNoteText(note);
	            	} else {
	                	int pos = targetNote.indexOf(PRIVATE_CONTACT_TOKEN);
	                	if (pos != -1) {
	                		//There is a <Private/> tag.
	                		note = note.substring(0, startPos + HTC_DATA_STARTING_TOKEN.length())
	                				+ targetNote.replace(PRIVATE_CONTACT_TOKEN, "")
	                				+ note.substring(endPos);
	                	}
	                }
            	}            	
            } 
            
			
    	}
    	
    	// Null, empty and notes without a well-formed block come back as given.
    	return note;
    	
    }
    
    /**
     * appends </Private>; when addPrivate is true, it is wrapped in <HTCData></HTCData>
     * @param addPrivate whether to add the HTCData tags around the private token
     * @param newNoteString the builder to append to
     */
    private static void appendPrivateCall (boolean addPrivate, StringBuilder newNoteString){
		// When true, the token is wrapped in a complete block; when false, the caller has already
		// written the opening tag and supplies the rest.
		if (addPrivate) newNoteString.append(HTC_DATA_STARTING_TOKEN);
		//Always add </Private> tag under HTCData tag
		newNoteString.append(PRIVATE_CONTACT_TOKEN);
		if (addPrivate) newNoteString.append(HTC_DATA_ENDING_TOKEN);
    
    }
    
}
