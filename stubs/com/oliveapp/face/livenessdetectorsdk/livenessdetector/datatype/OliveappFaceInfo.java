// Stand-in for the liveness SDK's face information (see LivenessDetector); it carries nothing.
package com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype;

public class OliveappFaceInfo {
}
