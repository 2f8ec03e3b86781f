/*
 * Plays MIDI music and sampled sound effects through the Mobile Media API, with all state kept in
 * static fields. playMusic and resumeMusic only record a requested track, a loop flag and a start
 * time. updateMusic must then be called repeatedly: once that time has passed, it closes the old
 * player, creates and realizes a new one, sets the volume and starts it. Each effect has its own
 * player, created ahead of time by prefetchSfx or on demand by playSfx. pauseMusic saves the
 * current track for resumeMusic, and all music calls do nothing while soundEnabled is false.
 */
package com.renrolia.finalkombat2;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/////////////////////////////////////////////
// Name:            SoundManager
// Description:     Administrador de sonidos.
/////////////////////////////////////////////
public final class SoundManager {

    /**
     * The index into this array is the byte music id that playMusic takes. currentMusic,
     * requestedMusic and savedMusic hold such indices, and -1 means no track.
     */
    private static String [] musicFiles = {
        "/menu.mid", "/gameplay.mid", "/finpartida.mid", "/muerte.mid",
        "/boss.mid"
    };
    
    /**
     * The index matches sfxPlayers and the byte passed to playSfx. The MIME type is chosen from
     * the file extension.
     */
    private static String [] sfxFiles = {
        "/desacbomb.wav", "/disparo.wav", "/explosion.wav", "/magia.wav", "/punch.wav"
    };
    
    /**
     * These levels go to VolumeControl.setLevel, which takes 0 to 100, and volumeIndex picks one
     * of them; for example, index 2 sets 60.
     */
    private static int [ ] volumeLevels = { 
        0, 30, 60, 90
    };
    
    public static boolean soundEnabled = false;

    /**
     * Defaults to the last index, 3, which gives level 90. It must stay between 0 and 3.
     */
    public static int volumeIndex = (volumeLevels.length - 1);

    private static int tickCount = 0;

    private static boolean musicPending = false;

    private static final int sfxCount = sfxFiles.length;

    private static byte currentSfx = -1;
    
    /**
     * Long.MAX_VALUE makes the time check in updateMusic fail until playMusic or resumeMusic sets
     * a real start time.
     */
    private static long musicStartTime = 0x7FFFFFFFFFFFFFFFL;

    private static Player musicPlayer = null;
    
    private static Player [] sfxPlayers = new Player[ sfxCount ];

    private static byte currentMusic = -1;
    
    /**
     * Copied into currentMusic by updateMusic just before the new player is created.
     */
    private static byte requestedMusic = -1;
    
    private static boolean musicLooping = false;

    /**
     * Holds the loop flag of a pending request. updateMusic copies it into musicLooping only when
     * it switches to the new track.
     */
    private static boolean loopPending = false;
    
    /**
     * Shared scratch value, set just before each createPlayer call.
     */
    private static String mimeType;

    /**
     * Set by the first pauseMusic call and cleared by resumeMusic, so a second pause keeps the
     * first saved track.
     */
    private static boolean musicSaved = false;

    private static byte savedMusic = 0;

    private static boolean savedLooping = false;

    //The music failed if it could not be played without problems
    private static boolean musicFailed = false;
    
    private static boolean musicDisabled = false;

    //The music that failed to start
    private static byte failedMusic;

    /**
     * Stops the current effect, then closes every effect player, ignoring close errors, and
     * empties its slot so a later playSfx or prefetchSfx creates it again.
     */
    public static void releaseSfx() {
	    stopSfx();
    
	    for ( byte i = 0; i < sfxPlayers.length; ++i ) {
	
		    if ( sfxPlayers != null ) {    
                
			    try { sfxPlayers[i].close(); } catch ( Exception e ) { } 
                sfxPlayers[i] = null;
            }
                
        }
    }
    
   /**
    * Creates any missing effect players and prefetches each one. A failure is printed with the
    * file index and does not stop the other files.
    */
   public static void prefetchSfx() {
	
        for(int i = 0; i < sfxCount; i++) {
        
            // If no extension matches, the MIME type from the previous file or call is used.
            if (sfxFiles[i].endsWith("amr")) {
                mimeType = "audio/amr";
            }
            else if (sfxFiles[i].endsWith("wav")) {
                mimeType = "audio/x-wav";
            }
            else if (sfxFiles[i].endsWith("mp3")) {
                mimeType = "audio/mpeg"; 
            }


            try {
                if (sfxPlayers[i] == null) {
                    // Resources are read through the class of MidletPBSP.vMidletInstance, so that
                    // instance must be set before this runs.
                    sfxPlayers[i] = Manager.createPlayer(MidletPBSP.vMidletInstance.getClass().getResourceAsStream(sfxFiles[i]), mimeType);
                }
                sfxPlayers[i].prefetch();
                sfxPlayers[i].realize();
            }
            catch (Exception e) {
                System.out.println(i +"; " + e.toString());
            }
        }
    }

    public static void updateMusic () {
                
        if( !(soundEnabled) )
            return;            

        ++tickCount;
        
        // For example, playMusic at t=10000 with a delay of 500 does nothing here until t reaches
        // 10500.
        if( System.currentTimeMillis() >= musicStartTime ) {
	
            // With musicLooping set and nothing pending, a player that has stopped at the end of
            // its track is found not STARTED and is started again, which is how looping works.
            if( (soundEnabled) && ((musicPending) || (musicLooping)) ) {
                
                // A player that is still STARTED is left untouched, and the pending flag is still
                // cleared at the end.
                if( (currentMusic == -1) || (musicPlayer == null) || (musicPlayer.getState() != Player.STARTED ) ) {
                    
                    if( musicPending ) {
                                                
                        // Closes the previous track's player before switching and drops the
                        // reference even if close throws.
                        if( (currentMusic != -1) && (musicPlayer != null) ) {
                            
                            try {
                                musicPlayer.close();
                            }
                            catch(Exception e) { }
                            
                            musicPlayer = null;
                        }

                        currentMusic = requestedMusic;                    
                        musicLooping = loopPending;
                        
                    }
                                
                    // A player that still exists, such as one being restarted for a loop, is
                    // reused. A failed creation leaves it null.
                    if( musicPlayer == null ) {
                        
                        try {                            
                            musicPlayer = Manager.createPlayer(MidletPBSP.vMidletInstance.getClass().getResourceAsStream(musicFiles[currentMusic]), "audio/midi");
                        }
                        catch(Exception e) { }
                    }
		
                    // Per the Mobile Media API, realize() returns at once on a player that is
                    // already past REALIZED. A failure drops the player.
                    if( (musicPlayer != null) && (musicPlayer.getState() != Player.REALIZED) ) {
                        
                        try {
                            musicPlayer.realize();
                        }
                        catch(Exception e) { 
                            musicPlayer = null; 
                        }
                    }
                
                    // The volume is set before every start, so a new volumeIndex takes effect at
                    // the next start or loop. A null player throws into the catch below.
                    try {
                        VolumeControl volume = (VolumeControl) musicPlayer.getControl("VolumeControl");
                        volume.setLevel(volumeLevels[volumeIndex]);
                                                
                        musicPlayer.start();
                        musicFailed = false;    
                    }
                    catch ( Exception e) { 
                        
                        e.printStackTrace();
                        
                        // A start failure on a REALIZED player records the track and stops the
                        // music. In other states, or with no player, musicPending is left set, so
                        // the next tick retries.
                        if( (musicPlayer != null) && (musicPlayer.getState() == Player.REALIZED) ) {
                            
                            musicFailed = true;
                            failedMusic = currentMusic;
        
                            stopMusic();        
                        }

                        // Returning here skips clearing musicPending.
                        return;    
                    }

                }
                
                musicPending = false;        
            }
        }
    }
        
    /**
     * Only records the request, so nothing plays until updateMusic runs after startDelay. Setting
     * currentMusic here lets stopMusic and pauseMusic see the track at once, and updateMusic
     * closes the old player when it switches.
     */
    public static void playMusic ( byte music, boolean looping, int startDelay ) {

        if ( soundEnabled ) {
            mimeType = "audio/midi";
            loopPending = looping;
            // startDelay is in ms. For example, 500 means the first updateMusic at least 500 ms
            // later starts the track.
            musicStartTime = System.currentTimeMillis() + startDelay;
            currentMusic = music;
            requestedMusic = music;
            musicPending = true;
        }
    }
    
    /**
     * Clears the request and loop flags so updateMusic no longer starts or restarts anything. A
     * player that is not REALIZED is stopped, closed and dropped, while a REALIZED one is kept for
     * reuse. currentMusic keeps its value.
     */
    public static void stopMusic () {
	
        if( currentMusic != -1 ) {
            
            musicPending = false;
            loopPending = false;
            musicLooping = false;
            
            if ( musicPlayer != null ) {
                
                // After a start failure in updateMusic the player is REALIZED, so it is kept here,
                // and musicFailed and failedMusic record the failure.
                if( musicPlayer.getState() != Player.REALIZED ) {
                    
                    try {
                        
                        musicPlayer.stop();
                        musicPlayer.close();                        
                        musicPlayer = null;
                    }
                    catch(Exception e) { }
                }
            }
        }
    }
    
    /**
     * Stops the player without closing it and clears the flags so updateMusic does not restart it.
     * Does nothing when no track is set.
     */
    public static void pauseMusic() {
        
        if( currentMusic == -1 ) {
            return;
        }
    
        if( !musicSaved ) {
            musicSaved = true;
            savedMusic = currentMusic;
            savedLooping = musicLooping;
        }
        
        musicPending = false;
        loopPending = false;
        musicLooping = false;
        
        if ( musicPlayer != null ) {                           
                
            if( musicPlayer.getState() != Player.REALIZED ) {
                
                try {
                    musicPlayer.stop();                    
                }
                catch(MediaException ex) { }
            }
        }
    }

    public static void resumeMusic () {
	
        if( soundEnabled ) {
            // Only a looping saved track resumes, 100 ms later. A non-looping one is dropped, so
            // the next pause saves its own track.
            if ( musicSaved && savedLooping ) {
                loopPending = savedLooping;
                musicStartTime = System.currentTimeMillis() + 100;
                requestedMusic = savedMusic;
                musicPending = true;
            }
            musicSaved = false;
        }
    }

    /**
     * Plays one effect at a time. If the current effect is still STARTED, the new request is
     * dropped, even for a different effect. For example, asking for effect 4 while effect 2 is
     * playing does nothing.
     */
    public static void playSfx( byte soundEfect ) {

        if ( soundEnabled ) {

            try {
                if (currentSfx != -1 && sfxPlayers[currentSfx] != null) {
                    
                    if ( (sfxPlayers[currentSfx].getState() == Player.STARTED) ) {
                        return;    
                    }
                    else if ( (sfxPlayers[currentSfx].getState() == Player.STARTED) && (currentSfx != soundEfect) ) {
                        sfxPlayers[currentSfx].stop();
                    }
                }
            } catch ( Exception e ) { 
                // A player whose state query throws is emptied so that it is created again below.
                sfxPlayers[currentSfx] = null;
            }

            // soundEfect must be a valid index from 0 to 4; it is not range-checked.
            currentSfx = soundEfect;
            if (sfxPlayers[currentSfx] == null) {
                int i =  soundEfect;

                if (sfxFiles[i].endsWith("amr")) {
                    mimeType = "audio/amr";
                }
                else if (sfxFiles[i].endsWith("wav")) {
                    mimeType = "audio/x-wav";
                }
                else if (sfxFiles[i].endsWith("mp3")) {
                    mimeType = "audio/mpeg";
                }

                try {
                    // Creates the player on demand in the same way as prefetchSfx.
                    if (sfxPlayers[i] == null) {
                        sfxPlayers[i] = Manager.createPlayer(MidletPBSP.vMidletInstance.getClass().getResourceAsStream(sfxFiles[i]), mimeType);
                        sfxPlayers[i].prefetch();
                        sfxPlayers[i].realize();
                    }
                }
                catch (Exception e) {
                    System.out.println(i +"; " + e.toString());
                }
            }

            try {     
                // If creation failed, the slot is null, and the resulting exception is swallowed,
                // so no effect is heard.
                if ( sfxPlayers[currentSfx].getState() != Player.STARTED ) {
                                    
                    VolumeControl volume = (VolumeControl) sfxPlayers[ currentSfx ].getControl( "VolumeControl" );
                    volume.setLevel( volumeLevels[volumeIndex] );
                    
                    sfxPlayers[currentSfx].start();
                }
            } catch ( Exception e) {
		    
            }
        }
    }

    /**
     * Stops only the current effect and leaves its player open for reuse. A REALIZED player has
     * not been started, so it is skipped.
     */
    public static void stopSfx() {

        if ( ( currentSfx != -1 ) && ( sfxPlayers[ currentSfx ] != null ) ) {

            if ( sfxPlayers[currentSfx].getState() != Player.REALIZED ) {
                
                try {
                    sfxPlayers[currentSfx].stop();
                }
                catch(MediaException ex) { }
            }
        }
    }
}
