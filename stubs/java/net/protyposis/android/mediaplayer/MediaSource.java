// Stand-in for MediaPlayer-Extended (net.protyposis.android.mediaplayer), which is not served here:
// the common type of the media sources that utils.Utils makes.
package net.protyposis.android.mediaplayer;

public interface MediaSource {
}
