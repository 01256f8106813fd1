// Stand-in for the liveness SDK's detector callbacks (see LivenessDetector).
package com.oliveapp.face.livenessdetectorsdk.livenessdetector;

import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;
import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.OliveappFaceInfo;

public interface LivenessDetectorListener {
    void onInitializeSucc();

    void onInitializeFail(Throwable e);

    void onLivenessSuccess(LivenessDetectionFrames frames, OliveappFaceInfo faceInfo);

    void onLivenessFail(int code, LivenessDetectionFrames failFrame);
}
