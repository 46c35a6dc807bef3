// Stand-in for MediaPlayer-Extended (net.protyposis.android.mediaplayer), which is not served here:
// the MPEG-DASH source type; nothing here makes one, callers only test for it with instanceof.
package net.protyposis.android.mediaplayer.dash;

import net.protyposis.android.mediaplayer.MediaSource;

public class DashSource implements MediaSource {
}
