package id.zelory.compressor;

import android.content.Context;

import java.io.File;

import rx.Observable;

/**
 * Stand-in for Compressor 1.0's API (not served).
 */
public class Compressor {

    public static Compressor getDefault(Context context) {
        return new Compressor(); // TODO issue 6
    }

    public File compressToFile(File file) {
        return file;
    }

    public Observable<File> compressToFileAsObservable(File file) {
        return Observable.just(file);
    }
}
