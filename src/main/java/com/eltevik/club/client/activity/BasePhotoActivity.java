package com.eltevik.club.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.model.TResult;

/**
 * 选图界面基类，把TakePhoto的结果交给子类
 */
public class BasePhotoActivity extends BaseActivity implements TakePhoto.TakeResultListener {

    /**
     * Created lazily by getTakePhoto, so the lifecycle hooks below can use it before anything else
     * has touched it.
     */
    private TakePhoto takePhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // TakePhoto restores its saved state before the Activity's own onCreate runs, and so
        // before the subclass sets its layout.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to TakePhoto first so it can turn them into takeSuccess, takeFail or
        // takeCancel, which subclasses override.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = new TakePhotoImpl(this, this);
        }
        return takePhoto;
    }

    @Override
    public void takeSuccess(TResult result) {
    }

    @Override
    public void takeFail(TResult result, String msg) {
        Log.i("BasePhotoActivity", "takeFail: " + msg);
    }

    @Override
    public void takeCancel() {
    }
}
