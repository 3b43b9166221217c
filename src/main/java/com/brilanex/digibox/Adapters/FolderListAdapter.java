/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.brilanex.digibox.Adapters;

public class FolderListAdapter {

}
