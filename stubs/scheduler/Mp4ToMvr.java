// Stand-in for the external MVR engine scheduler.Mp4ToMvr (not part of this code and not to be
// had). It does the same plain work as the stand-in of the native multiplex engine,
// unnamed.NativeMultiplexer: it schedules the samples of the MP4 file with PacketBuilder and writes
// the packets in deadline order ("MVR " file, as IsmaGenerator asks for no transport stream).
package scheduler;

public class Mp4ToMvr extends unnamed.NativeMultiplexer {
}
