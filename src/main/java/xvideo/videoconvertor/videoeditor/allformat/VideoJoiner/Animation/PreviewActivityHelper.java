package xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation;

import c.t.e.n;

/**
 * Adds nothing to its parent; ScaleOptionHolder accepts one but ignores it.
 */
public class PreviewActivityHelper extends n.d_2 {
}
