/*
 * Resolves the framework's internal view ids for the standard notification text fields once, at
 * class load, and reads text from a map keyed by those ids. Getters return null when the map lacks
 * the id.
 */
package com.alterel.notification;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class NotificationTextIds {

	/**
	 * Static initializers run in textual order, so these ids and inboxTextIds are filled before
	 * the idToName block reads them.
	 */
	private static final int titleId = lookupId( "title" );
	private static final int textId = lookupId( "text" );
	private static final int text2Id = lookupId( "text2" );
	private static final int infoId = lookupId( "info" );
	private static final int bigTextId = lookupId( "big_text" );

	private static final int[] inboxTextIds = new int[ 7 ];
	static {
		for ( int i = 0; i < inboxTextIds.length; i++ ) {
			inboxTextIds[ i ] = lookupId( "inbox_text" + i );
		}
	}

	private static final String[] knownIdNames = {
		"line1",
		"line3",
		"inbox_end_pad",
		"inbox_more",
		"content",
		"text1",
	};

	private static final SparseArray<String> idToName;
	static {
		idToName = new SparseArray<String>();
		idToName.put( titleId, "title" );
		idToName.put( textId, "text" );
		idToName.put( text2Id, "text2" );
		idToName.put( infoId, "info" );
        idToName.put( bigTextId, "big_text" );
        for ( int i = 0; i < inboxTextIds.length; i++ ) {
            idToName.put( inboxTextIds[i], "inbox_text" + i );
        }
		// Only names that resolve to 0 or more are added here. The entries above are stored
		// unconditionally, so unresolved ones share key -1 and the last put wins.
		for ( String name : knownIdNames ) {
			int id = lookupId( name );
			if ( id >= 0 ) {
				idToName.put( id, name );
			}
		}
	}

	// Reads the framework's internal R.id value by reflection; -1 when it is not available
	public static int lookupId( String name ) {
		int id = -1;
		try {
		    id = (Integer) Class.forName( "com.android.internal.R$id" ).getDeclaredField( name ).get( null );
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return id;
	}

	public static String getTitle( Map<Integer, String> textMap ) {
        return textMap.get( titleId );
	}

	public static String getText( Map<Integer, String> textMap ) {
        return textMap.get( textId );
	}

	public static String getText2( Map<Integer, String> textMap ) {
        return textMap.get( text2Id );
	}

	public static String getBigText( Map<Integer, String> textMap ) {
		return textMap.get( bigTextId );
	}

	/**
	 * Stops at the first absent id. With inbox_text0 and inbox_text1 present but inbox_text2
	 * missing, it returns two lines even if inbox_text3 exists. It never returns more than seven
	 * lines.
	 */
	public static List<String> getInboxLines( Map<Integer, String> textMap ) {
		List<String> lines = new ArrayList<String>();

		for ( int id : inboxTextIds ) {
		    if ( !textMap.containsKey( id ) ) break;
			lines.add( textMap.get( id ) );
		}

		return lines;
	}
}
