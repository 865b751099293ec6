package cn.com.garrivik.abvpnservice.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import cn.com.garrivik.abvpnservice.FloatWindowNotify;
import cn.com.garrivik.abvpnservice.R;
import cn.com.garrivik.screenrecorder.Recoder;
import cn.com.garrivik.screenrecorder.RecoderParams;

public class GuardingPermissonActivity extends Activity {


    private Recoder recoder;

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guarding_permission);

        if(Recoder.recoderIsRunning(this) == false) {
            if(recoder == null)
                recoder = new Recoder(RecoderParams.defaultParams(this), this);

            recoder.requestPermission(this);
        }
        else
            finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(recoder != null && recoder.requestResult(requestCode, resultCode, data) == true) {
                if (Recoder.recoderIsRunning(getApplicationContext()) == false)
                    recoder.start();
            }
        }
        finish();
    }

    protected void onPause() {super.onPause();}

    protected void onDestroy() {
        NotificationManagerCompat.from(this).cancel(FloatWindowNotify.GUARDING_NOTIFY_ID);
        super.onDestroy();
    }

}
