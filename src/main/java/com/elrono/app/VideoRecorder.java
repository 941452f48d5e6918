package com.elrono.app;

// Legsubmit only declares a field of this type (video capture is not implemented there).
public class VideoRecorder {
}
