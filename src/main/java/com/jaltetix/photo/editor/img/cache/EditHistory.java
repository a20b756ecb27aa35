/*
 * Tracks edit states as two stacks of file-path keys, with each state's bitmap held in the shared
 * BitmapCache and written as a JPEG to its key path, so getBitmap can decode it again after
 * eviction. The top of undoKeys is the current state and its bottom is a base state that undo
 * never removes. push records a new state and discards every redo state; undo and redo move keys
 * between the stacks and return the bitmap to show, and each change reports canUndo and canRedo to
 * the listener.
 */
package com.jaltetix.photo.editor.img.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.jaltetix.photo.editor.util.FileUtils;
import com.jaltetix.photo.editor.util.ParallelAsyncTask;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

public class EditHistory {

	public interface HistoryListener{
		void onHistoryChanged(boolean canUndo, boolean canRedo);
	}
	
	private BitmapCache bitmapCache;
	private Context context;
	private LinkedList<String> undoKeys = new LinkedList<String>();
	private LinkedList<String> redoKeys = new LinkedList<String>();
	private HistoryListener listener;
	
	public EditHistory(
			Context context, 
			HistoryListener listener) {
		this.context = context;
		this.bitmapCache = BitmapCache.getInstance(context);
		this.listener = listener;
		
	}

	private static void saveBitmapToFile(Bitmap bitmap, String path){
		new ParallelAsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				File f = new File(path);
				if (!f.getParentFile().exists()) {
				    f.getParentFile().mkdirs();
				}

                BufferedOutputStream os = null;
                try {
                    os = new BufferedOutputStream(new FileOutputStream(path));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
						if(os != null)
                        	os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
				return null;
			}
		}.execute();
	}
	
	public synchronized void push(String key, Bitmap bitmap){
		undoKeys.add(key);
		bitmapCache.put(key, bitmap);
        // The write runs on a background task, so the file may not exist yet when this returns;
        // the cache entry serves reads until then.
        saveBitmapToFile(bitmap, key);
		// A new state makes every redo state unreachable, so both its cache entry and its file are
		// removed.
		for(String redoKey: redoKeys){
			bitmapCache.remove(redoKey);
            File file = new File(redoKey);
            if (file.exists()) {
                file.delete();
            }
		}
		redoKeys.clear();
		if(listener!=null){
			listener.onHistoryChanged(canUndo(), canRedo());
		}
	}

	public void clear(){
		bitmapCache = null;
		BitmapCache.release();
		redoKeys.clear();
		undoKeys.clear();
	}
	
	public String buildFilePath(String folder){
		return FileUtils.getStorageDirectory(context).getAbsolutePath()
				+ File.separator + folder + "_" + System.currentTimeMillis();
	}
	
	public synchronized Bitmap redo(){
        Bitmap bitmap = null;
		if(canRedo()){
			String key = redoKeys.removeLast();
			bitmap = bitmapCache.getBitmap(key);
			undoKeys.addLast(key);
			if(listener!=null){
				listener.onHistoryChanged(canUndo(), canRedo());
			}
		}
		return bitmap;
	}
	
	public synchronized Bitmap undo(){
        Bitmap bitmap = null;
		if(canUndo()){
			// E.g. undo [a, b, c] and redo []: c moves to redo, and b, now on top, is returned.
			String topKey = undoKeys.removeLast();
			redoKeys.addLast(topKey);
			topKey = undoKeys.getLast();
			bitmap = bitmapCache.getBitmap(topKey);
			if(listener!=null){
				listener.onHistoryChanged(canUndo(), canRedo());
			}
			
		}
		return bitmap;
	}
	
	public synchronized boolean canRedo(){
		return redoKeys.size() > 0;
	}

	/**
	 * More than one, because the bottom key is the base state and must stay as the current image.
	 */
	public synchronized boolean canUndo() {
		return undoKeys.size() > 1;
	}

}
