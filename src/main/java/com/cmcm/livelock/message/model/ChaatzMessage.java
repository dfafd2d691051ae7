/*
 * Splits a "sender: text" line into title and content, using the third sub-line when there are
 * more than two and the parsed content otherwise.
 */
package com.cmcm.livelock.message.model;

import com.alterel.app.util.StringUtils;

import java.util.List;

public final class ChaatzMessage extends ListedMessage {

    public ChaatzMessage() {
        super(1033);
    }

    @Override
    protected final void setLines(List<AbstractNotificationMessage> group){
        String subLine;
        List<String> subLinesList = getSubLines();
        if (subLinesList.size() > 2) {
            subLine = subLinesList.get(2);
        }else{
            subLine = getContent();
        }
        // A null line leaves everything as fillTexts set it.
        if (subLine !=null) {
        	
        	 // Splits at the first ':' and trims both sides, so "Kim : hi there" gives title "Kim"
        	 // and content "hi there".
        	 int dotPos = subLine.indexOf(":");
             if (dotPos != -1) {
                 String title = subLine.substring(0, dotPos).trim();
                 String content = subLine.substring(dotPos + 1).trim();
                 if (!StringUtils.isEmpty(title)) {
                	 // A sender of "chaatz", in any case, is shown with empty title and content; a
                	 // missing colon or an empty sender hides the message.
                	 if(title.toLowerCase().equals("chaatz")){
                		 setShouldShow(true);
                		 setTitle("");
                		 setContent("");
                	 }else{
                		 setTitle(title);
                         setContent(content);
                	 }
                     
                 } else {
                	 setShouldShow(false);
                	 setTitle("");
                	 setContent("");
                 }
             } else {
            	 setShouldShow(false);
            	 setTitle("");
            	 setContent("");
             }
        	
        }

       
    }
}
