package app.labelprinter;

import android.graphics.Bitmap;

import java.io.InputStream;

public interface ResourceProvider {
	Bitmap getBitmap(String elementKey, int index);

	String getString(String colorKey, int index);

	int getProgress();

	void onStart();

	InputStream openRawResource(int datastream);

	void onFinish();

	void onStop();

	void onError();
}
