// Stand-in for Agora RTC 3.x (io.agora.rtc.video), whose real SDK is native code the JVM host
// can't load: beauty-effect options. The app only uses the defaults; the stand-in engine stores them.
package io.agora.rtc.video;

public class BeautyOptions {
    public BeautyOptions() {
    }
}
