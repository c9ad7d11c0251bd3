/*
 * Callback with a single no-argument onSuccess method, so the receiver learns only that loading
 * finished.
 */
package ch.ixvevan.sound;

public interface ISoundPoolLoaded {
public void onSuccess() ;
}
