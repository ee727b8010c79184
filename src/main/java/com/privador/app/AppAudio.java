/*
 * Keeps a registry of sound effects, each identified by its load position and backed by a raw
 * resource. Calls from any thread only set per-sound flags and bump a pending-request counter
 * under the list's lock. update(), driven by the app's timer, does the MediaPlayer work: it
 * creates and starts players for play requests, marks ended players for stopping, applies volume
 * changes and releases stopped players. pauseAllSounds and resumeAllSounds act on the players
 * directly instead.
 */
package com.privador.app;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.privador.lib.MunchyGLSurfaceView;

import java.util.ArrayList;

public class AppAudio {
	
	/**
	 * Every listed file is loaded in order, so a sound's id is its position in getAudioFiles
	 * ("TANKED.mp3" gets 5). Only resource ids are looked up here, and players are created later.
	 */
	public AppAudio(MunchyGLSurfaceView view) {
		mView = view;
		
		ArrayList<String> files = getAudioFiles();
	    
	    for(int i = 0; i < files.size(); i++) 
	    	loadSound(files.get(i));
	    
	    Log.i("GameAudio", String.format("thread id: %d",Thread.currentThread().getId()) );
	}
	
	/**
	 * Pending-request counter. update() does nothing while it is zero and removes one per pass.
	 */
	int requests = 0;
	int REQUEST_PLAY = 1;
    int REQUEST_STOP = 2;
    
    MunchyGLSurfaceView mView;
    
    /**
     * List order defines the sound ids, so reordering or inserting entries changes which id plays
     * which file.
     */
    public static ArrayList<String> getAudioFiles() {
    	ArrayList<String> audioFiles = new ArrayList<String>();
		
    	audioFiles.add("1.wav");
    	audioFiles.add("2.wav");
    	audioFiles.add("3.wav");
    	audioFiles.add("4.wav");
    	audioFiles.add("5.wav");
    	audioFiles.add("TANKED.mp3");
    	audioFiles.add("angel2c.wav");
    	audioFiles.add("bubbleloop.wav");
    	audioFiles.add("buzz.wav");
    	audioFiles.add("chcing1.wav");
    	audioFiles.add("clip1.wav");
    	audioFiles.add("clip3.wav");
    	audioFiles.add("clip5.wav");
    	audioFiles.add("drip.wav");
    	audioFiles.add("dirt2.wav");
    	audioFiles.add("fishstorefullfx.wav");
    	audioFiles.add("glass6.wav");
    	audioFiles.add("kiss2.wav");
    	audioFiles.add("ldwintro1.wav");
    	audioFiles.add("snap.wav");
    	audioFiles.add("swish1.wav");
    	audioFiles.add("swish2.wav");
    	
    	return audioFiles;
    }
	
    ArrayList<SoundFx> mSoundFxList = new ArrayList<SoundFx>();
    
	private class SoundFx {
	    SoundFx(String src, int idx, MunchyGLSurfaceView view) {
	    	source = new String(src);
	    	
	    	mContext = view.getContext();
	    	// The raw resource is the file's name without its extension, in lower case.
	    	String name = src.substring(0, src.lastIndexOf('.')).toLowerCase();
	    	// getIdentifier returns 0 when no raw resource matches, and preparePlayer treats that
	    	// as unplayable.
	    	resId = mContext.getResources().getIdentifier(name, "raw", mContext.getPackageName());
	    	setVolume(100);
	    	
	    	id = idx;
	    }

	    /**
	     * Only records the request, and the player starts on the next update() pass.
	     */
	    void play(boolean looping) {
	    	loop = looping;
	    	playing = true;
	    	request = REQUEST_PLAY;
	    }
	    
	    void setVolume(int volumeLevel) {
	    	// The level is divided by 1000, so the constructor's 100 gives 0.1 and 1000 gives full
	    	// volume 1.0. A level of 0 makes update() stop the sound.
	    	this.volume = volumeLevel/1000.0f;
	    	changeVolume = true;
	    	Log.i("SetVolume", String.format("%d", volumeLevel));
	    }
	    
	    void stop() {
	    	playing = false;
	    	request = REQUEST_STOP;
	    }
	    
	    boolean isPlaying() {
	    	return playing;
	    }
	    
	    /**
	     * The player is created lazily and reused for later plays until a stop releases it. If
	     * MediaPlayer.create returns null this returns false, and the play request stays pending.
	     */
	    boolean preparePlayer() {
	    	// without a resource there is nothing to play
	    	if(resId == 0)
	    		return false;
	    	
	    	// create a player if we have a resource
	    	if(mPlayer == null) {
	    		mPlayer = MediaPlayer.create(mContext, resId);
	    	}

	    	return (mPlayer != null);
	    }
	    
	    void pause() {
	    	// Only players that are actually playing are marked paused, which is what lets
	    	// resume() tell them apart from finished ones.
	    	if(mPlayer != null && mPlayer.isPlaying()) {
	    		mPlayer.pause();
	    		paused = true;
	    	}
	    }
	    
	    void resume() {
	    	// Only a paused player starts again; one that has ended stays ended.
	    	if(mPlayer != null && paused)
	    		mPlayer.start();
	    	paused = false;
	    }
	    
	    MediaPlayer mPlayer = null;
	    String source = null;
	    int resId = 0;
	    int id = 0;
	    int request = -1;
	    Context mContext = null;
	    float volume = 0;
	    boolean loop = false;
	    boolean playing = false;
	    boolean paused = false;
	    boolean changeVolume = false; 
	}
	
	/**
	 * Loading a name that is already registered returns its existing id. A new name gets the next
	 * index, so ids stay equal to list positions.
	 */
	public int loadSound(String source) {
		Log.i("GameAudio:loadSound", String.format("thread id: %d", Thread.currentThread().getId()));
		synchronized (mSoundFxList) {
			SoundFx sfx = getSoundFx(source);
			
			if(sfx == null) {
				sfx = new SoundFx(source,mSoundFxList.size(), mView);
				mSoundFxList.add(sfx);
			}
			
			return sfx.id;
		}
	}
	
	/**
	 * Linear search by exact name; the caller already holds the list lock.
	 */
	private SoundFx getSoundFx(String source) {
		SoundFx ret;
		
		for(int i=0;i<mSoundFxList.size();i++){
			ret = mSoundFxList.get(i);
			
			if(ret.source.contentEquals(source))
				return ret;
		}
		
		return null;
	}
	
	/**
	 * Negative indices play nothing: -1 ends the process and any other negative opens a web page
	 * through the view's context. An index past the list is ignored.
	 */
	public void playSound(int index, int loop) {
		
		if(index == -1) {
			System.exit(0);
			return;
		} else if(index == -2) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://studio.example"));
			mView.mContext.startActivity(intent);
			return;
		} else if(index < 0) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://studio.example"));
			mView.mContext.startActivity(intent);
			return;
		} 
		
		Log.i("GameAudio:playSound", String.format("thread id: %d",Thread.currentThread().getId()) );
		
		synchronized (mSoundFxList) {
			if(index < mSoundFxList.size()) {
				SoundFx sfx = mSoundFxList.get(index);
				sfx.play((loop != 0));
				requests++;
			}
		}
	}
	
	public void stopSound(int index) {
		Log.i("stopSound",String.format("thread id: %d",Thread.currentThread().getId()));
		synchronized (mSoundFxList) {
			if(index < mSoundFxList.size()) {
				SoundFx sfx = mSoundFxList.get(index);
								
				sfx.stop();
				requests++;
			}
		}
	}

	/**
	 * Reports the playing flag, which stays 1 until a stop or an update() pass that finds the
	 * player has ended and releases it.
	 */
	public int isPlaying(int index) {
		Log.i("isPlaying",String.format("thread id: %d",Thread.currentThread().getId()));
		synchronized(mSoundFxList) {
			if(index < mSoundFxList.size()) {
				SoundFx sfx = mSoundFxList.get(index);
				return (sfx.isPlaying())?1:0;
			}
			
			return 0;
		}
	}
	
	/**
	 * The whole batch counts as one pending request.
	 */
	public void stopAllSounds() {
		synchronized (mSoundFxList) {
			for(int i = 0;i < mSoundFxList.size();i++) {
				SoundFx sfx = mSoundFxList.get(i);
				sfx.stop();
			}
			
			requests++;
		}
	}
	
	/**
	 * The players are paused at once, and the paused flag keeps update() from treating them as
	 * finished and releasing them.
	 */
	public void pauseAllSounds() {
		synchronized (mSoundFxList) {
			for(int i = 0;i < mSoundFxList.size();i++) {
				SoundFx sfx = mSoundFxList.get(i);
				sfx.pause();
			}
			
			requests++;			
		}			
	}
	
	public void resumeAllSounds() {
		synchronized (mSoundFxList) {
			for(int i = 0;i < mSoundFxList.size();i++) {
				SoundFx sfx = mSoundFxList.get(i);
				sfx.resume();
			}
			
			requests++;
		}
	}
	
	public void setVolume(int index, int volume) {
		Log.i("setVolume",String.format("thread id: %d",Thread.currentThread().getId()));
		synchronized (mSoundFxList) {
			if(index < mSoundFxList.size()) {
				SoundFx sfx = mSoundFxList.get(index);				
				
				sfx.setVolume(volume);
				requests++;
			}
		}
	}
	
	public void update() {
		synchronized (mSoundFxList) {
			if(requests == 0) return;
				
			for(int i=0; i<mSoundFxList.size(); i++) {
				SoundFx sfx = mSoundFxList.get(i);
						
				// A play request always restarts from position 0, even if the sound is already
				// playing.
				if(sfx.request == REQUEST_PLAY) {
					if(sfx.preparePlayer()) {
						sfx.mPlayer.seekTo(0);
						sfx.mPlayer.start();
						sfx.mPlayer.setLooping(sfx.loop);
						// The request is cleared only on success, so a failed prepare is retried
						// on later passes while requests stays above zero.
						sfx.request = -1;
						sfx.paused = false;
						Log.i("audio update", String.format(">play %d",i));
					} else {
						Log.i("audio update", String.format(">unable to play %d",i));
					}
				} else if(sfx.mPlayer != null && !sfx.paused) {
					// A paused player is kept for resumeAllSounds.
					if(!sfx.mPlayer.isPlaying())
						sfx.request = REQUEST_STOP;
				}
			
				// For example, setVolume(i, 500) gives 0.5 on both channels once a player exists.
				if(sfx.changeVolume) {
					if(sfx.volume == 0) {
						sfx.request = REQUEST_STOP;
					} else if(sfx.mPlayer != null) {
						sfx.mPlayer.setVolume(sfx.volume, sfx.volume);
					}	
				}
			
				// Stopping releases the player entirely, and the next play request creates a new
				// one through preparePlayer.
				if(sfx.request == REQUEST_STOP) {
					if(sfx.mPlayer != null) {
						sfx.mPlayer.setLooping(false);
						sfx.mPlayer.stop();
						sfx.mPlayer.release();
						sfx.mPlayer = null;
						sfx.playing = false;
					}
				}			
			}
		
			// Each pass handles every sound but consumes one request. Three queued calls therefore
			// give three passes, and the later ones catch players that have ended. The counter
			// never drops below zero.
			requests--;
			if(requests < 0)
				requests = 0;
		}
	}
}
