// Stand-in for the EZVIZ open SDK's com.videogo.openapi.EZConstants (the SDK is not served):
// the video levels and the pan-tilt-zoom commands and actions the app sends.
package com.videogo.openapi;

public class EZConstants {

    /** Picture quality of a camera's stream; videoLevel is the number sent to the SDK. */
    public enum EZVideoLevel {
        VIDEO_LEVEL_FLUNET(0),
        VIDEO_LEVEL_BALANCED(1),
        VIDEO_LEVEL_HD(2);

        private final int videoLevel;

        EZVideoLevel(int videoLevel) {
            this.videoLevel = videoLevel;
        }

        public int getVideoLevel() {
            return videoLevel;
        }
    }

    public enum EZPTZCommand {
        EZPTZCommandUp,
        EZPTZCommandDown,
        EZPTZCommandLeft,
        EZPTZCommandRight,
        EZPTZCommandZoomIn,
        EZPTZCommandZoomOut
    }

    /** START while a button is held, STOP when it is let go. */
    public enum EZPTZAction {
        EZPTZActionSTART,
        EZPTZActionSTOP
    }
}
