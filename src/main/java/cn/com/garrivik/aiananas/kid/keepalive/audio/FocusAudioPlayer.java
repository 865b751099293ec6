/*
 * Keeps one process-wide MediaPlayer looping the silent raw track while the app holds music audio
 * focus. play() creates the player when needed and asks the AudioManager for focus. On a fresh
 * grant it broadcasts a stop command to the platform music service and registers a receiver for
 * that service's commands. The focus listener and the receiver both call back into play() and
 * pause(), so three flags shared by every entry point carry the state. stop() tears the player
 * down and gives up focus, while release() only unregisters the receiver.
 */
package cn.com.garrivik.aiananas.kid.keepalive.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import cn.com.garrivik.aiananas.kid.keepalive.R;

public class FocusAudioPlayer
{
    private static final String TAG = "FocusAudioPlayer ";
    /**
     * Created lazily by getInstance, and it keeps the Context passed on the first call.
     */
    private static FocusAudioPlayer sInstance;
    
    /**
     * Not final because the constructor swaps these three action names on older platforms. Being
     * static, that swap holds for the rest of the process.
     */
    private static String SERVICE_CMD = "com.sec.android.app.music.musicservicecommand";
    private static String PAUSE_SERVICE_CMD = "com.sec.android.app.music.musicservicecommand.pause";
    private static String PLAY_SERVICE_CMD = "com.sec.android.app.music.musicservicecommand.play";

    private static final String CMD_NAME = "command";
    private static final String CMD_PAUSE = "pause";
    private static final String CMD_PLAY = "play";
    /**
     * Holds the same value as CMD_PAUSE, and forceMusicStop sends it as the command extra.
     */
    private static final String CMD_STOP = "pause";

    private Context mContext;
    private MediaPlayer mPlayer;
    private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener;
    private BroadcastReceiver mIntentReceiver;
    /**
     * True from a granted request until abandonAudioFocus succeeds. pause() and a focus loss both
     * leave it set.
     */
    private boolean mAudioFocusGranted;
    /**
     * Set by play() before it tries to start, and cleared on each path that ends without a running
     * player.
     */
    private boolean mAudioIsPlaying;
    /**
     * Guards setupBroadcastReceiver and release, so the receiver is registered at most once until
     * release() clears it.
     */
    private boolean mReceiverRegistered;

    /**
     * There is no synchronization. The first call stores its Context, and later calls get the same
     * object whatever Context they pass.
     */
    public static FocusAudioPlayer getInstance(Context context)
    {
        if (sInstance == null)
        {
            sInstance = new FocusAudioPlayer(context);
        }

        return sInstance;
    }

    private FocusAudioPlayer(Context context)
    {
        // Below API 16 the stock music service commands are used instead
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            SERVICE_CMD = "com.android.music.musicservicecommand";
            PAUSE_SERVICE_CMD = "com.android.music.musicservicecommand.pause";
            PLAY_SERVICE_CMD = "com.android.music.musicservicecommand.play";
        }

        mAudioFocusGranted = false;
        mAudioIsPlaying = false;
        mReceiverRegistered = false;
        mContext = context;
        // AUDIOFOCUS_GAIN calls play(), full and transient loss call pause(), and the other cases
        // only log. pause() keeps both the player and mAudioFocusGranted, so after a gain play()
        // skips creating a player and asking for focus and simply restarts the existing one.
        mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener()
        {
            @Override
            public void onAudioFocusChange(int focusChange)
            {
                switch (focusChange)
                {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        Log.i(TAG, "AUDIOFOCUS_GAIN");
                        play();
                        break;

                    case AudioManager.AUDIOFOCUS_LOSS:
                        Log.e(TAG, "AUDIOFOCUS_LOSS");
                        pause();
                        break;

                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        Log.e(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                        pause();
                        break;

                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        Log.e(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                        break;
                    case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                        Log.e(TAG, "AUDIOFOCUS_REQUEST_FAILED");
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                        Log.i(TAG, "AUDIOFOCUS_GAIN_TRANSIENT");
                        break;

                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                        Log.i(TAG, "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                        break;

                    default:
                        break;
                }
            }
        };
    }

    /*
    Plays a looping silent audio file, requesting the audio focus
    if it is not yet granted.
    */
    public void play()
    {
        // A call while already playing does nothing. The flag is set up front and cleared again on
        // each failing path below.
        if (!mAudioIsPlaying)
        {
            mAudioIsPlaying = true;

            try
            {
                // One player is reused across pause and play. stop() releases it so the next call
                // builds a fresh one. MediaPlayer.create returns null on failure, and the
                // resulting exception lands in the catch below.
                if (mPlayer == null)
                {
                    mPlayer = MediaPlayer.create(mContext, R.raw.silence);
                    mPlayer.setLooping(true);
                }

                //只要拿到音频焦点就立刻结束其他正在播放的音乐
                if(!mAudioFocusGranted && requestAudioFocus())
                {
                    // Reached only when this call obtained the focus, because the && skips
                    // requestAudioFocus once the flag is set. The stop broadcast and the receiver
                    // setup therefore run once per grant.
                    forceMusicStop();
                    setupBroadcastReceiver();
                }

                // Without the focus (refused during a call, say) nothing plays: pause() and stop()
                // act only while it is held. A later play() asks again.
                if (mAudioFocusGranted)
                {
                    // Resumes a paused player or starts a newly created one, and the looping set
                    // at creation keeps it running.
                    mPlayer.start();
                }
                else
                {
                    mAudioIsPlaying = false;
                }
            }
            catch (Exception e)
            {
                mAudioIsPlaying = false;
                e.printStackTrace();
            }
        }
    }

    public void pause()
    {
        // Needs both flags, so a pause before any successful play() is a no-op. The player is kept
        // so that play() can resume it.
        if (mAudioFocusGranted && mAudioIsPlaying)
        {
            mPlayer.pause();
            mAudioIsPlaying = false;
        }
    }

    public void stop()
    {
        if (mAudioFocusGranted && mAudioIsPlaying)
        {
            // A stopped MediaPlayer cannot simply be started again, so it is released and dropped,
            // and play() recreates it.
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            mAudioIsPlaying = false;
            // Clears mAudioFocusGranted only when the AudioManager confirms. Otherwise the flag
            // stays set, and the next play() starts a new player without asking for focus again.
            abandonAudioFocus();
        }
    }

    /**
     * Only the receiver is affected; playback, the player and the focus are left as they are. A
     * failure from unregisterReceiver is printed, and the flag is still cleared.
     */
    public void release()
    {
        if (mReceiverRegistered)
        {
            try
            {
                mContext.unregisterReceiver(mIntentReceiver);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            mReceiverRegistered = false;
        }
    }

    /**
     * Returns the flag unchanged when focus is already held. Otherwise it makes one request for
     * permanent music-stream focus and sets the flag only on AUDIOFOCUS_REQUEST_GRANTED.
     */
    private boolean requestAudioFocus()
    {
        if (!mAudioFocusGranted)
        {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            int result = audioManager
                    .requestAudioFocus(mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                                       AudioManager.AUDIOFOCUS_GAIN);

            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            {
                mAudioFocusGranted = true;
            }
            else
            {
                Log.e(TAG, ">>>>>>>>>>>>> FAILED TO GET AUDIO FOCUS <<<<<<<<<<<<<<<<<<<<<<<<");
            }
        }

        return mAudioFocusGranted;
    }

    private void abandonAudioFocus()
    {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        {
            mAudioFocusGranted = false;
        }
        else
        {
            Log.e(TAG, ">>>>>>>>>>>>> FAILED TO ABANDON AUDIO FOCUS <<<<<<<<<<<<<<<<<<<<<<<<");
        }
    }

    private void setupBroadcastReceiver()
    {
        // The registered receiver is kept, so release() unregisters the one that is registered.
        if (mReceiverRegistered)
        {
            return;
        }
        mIntentReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                // cmd can be null, for example with the .pause and .play actions. The comparisons
                // below call equals on the constants, so a null cmd or action just fails to match.
                String cmd = intent.getStringExtra(CMD_NAME);
                Log.i(TAG, "mIntentReceiver.onReceive " + action + " / " + cmd);

                // A pause command for the music service resumes our playback, a play command pauses it
                if (PAUSE_SERVICE_CMD.equals(action) || (SERVICE_CMD.equals(action) && CMD_PAUSE
                        .equals(cmd)))
                {
                    play();
                }

                if (PLAY_SERVICE_CMD.equals(action) || (SERVICE_CMD.equals(action) && CMD_PLAY
                        .equals(cmd)))
                {
                    pause();
                }
            }
        };

        // Registers at most once until release() clears the flag (see the check above).
        IntentFilter filters = new IntentFilter();
        filters.addAction(SERVICE_CMD);
        filters.addAction(PAUSE_SERVICE_CMD);
        filters.addAction(PLAY_SERVICE_CMD);

        mContext.registerReceiver(mIntentReceiver, filters);
        mReceiverRegistered = true;
    }

    /**
     * The command goes out only when AudioManager.isMusicActive reports music playing. Within
     * play() this runs before this player is started.
     */
    private void forceMusicStop()
    {
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (am.isMusicActive())
        {
            // The action is whichever SERVICE_CMD the constructor chose for the platform level.
            Intent intentToStop = new Intent(SERVICE_CMD);
            intentToStop.putExtra(CMD_NAME, CMD_STOP);
            mContext.sendBroadcast(intentToStop);
        }
    }
}
