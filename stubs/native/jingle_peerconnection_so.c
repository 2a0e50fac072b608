/* Stand-in for libjingle_peerconnection_so, the native WebRTC media engine and audio device library the
 * app loads at start (ManagerLifeCycleController: System.loadLibrary("jingle_peerconnection_so")). The
 * engine's work is done by the Java stand-ins in stubs/sdk/org/webrtc, which need no native code, so this
 * library is empty: loading it tells the app that media calls are supported, as on a phone.
 * Built for the machine by the pom (gcc, into target/native, on the tests' java.library.path). */
