/*
 * Turns the sample tables of MPEG-4 tracks into packet records in one shared array, then orders
 * those packets for writing and sizes the receive buffer for each track. A caller runs
 * addSamplePackets or addChunkPackets once per track. Each call appends a contiguous run of
 * packets from startIndex, leaves the next free index in track.mappingCount and carries running
 * totals forward in dataRate. computeDeadlines moves each deadline earlier by the packet's
 * transmission time and merges the tracks into write order through the index fields.
 * computeBufferSizes walks that order to fit each packet's residency interval and measure
 * per-track buffer needs. Deadlines and residency times hold media time shifted left by 8 bits.
 */
package unnamed;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 *  Interleave MPEG-4 samples into packets.
 *
 **/


public class PacketBuilder 
{

    /**
     * When false, both add methods start each track with a zero-payload leading packet, and
     * addChunkPackets returns without packets for object descriptor streams (stream type 1). When
     * true, neither happens.
     */
    public boolean keepPackets=false;
    /**
     * These three flags gate all console output. warnings prints the numbered overflow and
     * edit-list messages, verbose prints rates, durations and buffer summaries, and trace prints
     * per-sample and per-packet tables.
     */
    public boolean warnings=true;
    public boolean verbose=false;
    public boolean trace=false;

    /**
     * Maps verboseLevel onto the three output flags. Each level adds one flag: 0 is silent, 1
     * prints warnings, 2 adds verbose and 3 adds trace.
     */
    public PacketBuilder(boolean keepPackets, int verboseLevel) 
    {
        this.keepPackets=keepPackets;
        if (verboseLevel==0) {
            warnings=false;
            verbose=false;
            trace=false;
        } else if (verboseLevel==1) {
            warnings=true;
            verbose=false;
            trace=false;
        } else if (verboseLevel==2) {
            warnings=true;
            verbose=true;
            trace=false;
        } else if (verboseLevel==3) {
            warnings=true;
            verbose=true;
            trace=true;
        } else {
            // Any other level, negative or above 3, behaves like level 1.
            warnings=true;
            verbose=false;
            trace=false;
        }
    }

    /**
     *  Create packets for a stream whose sample durations, sizes and flags
     *  are kept in the per-stream tables of the track. If a sample is larger
     *  than the maximum packet size, it is fragmented across several packets.
     *
     *  @param trackIndex     stream index, zero based.
     *  @param startIndex     index of the first free packet in the array.
     *  @param track          track struct.
     *  @param packets        list of packet structs, one struct for each
     *                        packet. Info in the packet struct describes
     *                        the format of the packet, as well as its
     *                        location in the streaming file.
     *  @param maxPacketSize  max packet size, header included.
     *  @param headerSize     RTP or RDT header size.
     *  @param dataRate       running totals: [0] size, [1] duration.
     *  @return 0 on success, 1 on error.
     */

    public int addSamplePackets (
        int trackIndex           /* input */,
        int startIndex           /* input */,
        StreamInfo2 track           /* input */,
        Packet2 packets[]        /* output */,
        int maxPacketSize        /* input */,
        int headerSize           /* input */,
        int dataRate[] 
    )
    {
        // Holds whichever packet is being filled. Every branch assigns a new Packet2 to the array
        // slot before writing fields through it.
        Packet2 pk = null;

        /* Check input */
        if ((track==null) || (track.scratch==null))
            return 1;
        // Only entries 0 and 1 are used here, but the length check matches addChunkPackets so that
        // callers can pass the same three-entry array to both.
        if (dataRate==null || dataRate.length<3)
            return 1;
        if (packets==null || packets.length<1)
            return 1;
        // Each full fragment carries maxPacketSize - headerSize payload bytes. If that were zero
        // or negative, the fragment loop below would never shrink the remaining size.
        if (maxPacketSize<=headerSize)
            return 1;

        /* Check number of samples. */
        int nt = track.tagCount;
        // nt is passed to setTagCount on every packet created, so a track struct with no tags is
        // rejected before any packet is built.
        if (nt<1)
            return 1;
        // The sample count for this stream comes from tagSizes. The delta, size and flag arrays
        // read later must each hold at least this many entries.
        int numSamples= track.tagSizes[trackIndex];
        if (numSamples<=0)
            return 1;

        // Every write to packets is bounded by the array length, not by a separate count from the
        // caller.
        int maxNumPackets=packets.length;

        /* Index of the next free packet. */
        int curPacket=startIndex;

        /* current packet number */
        int packetNumber=0;

        // Records where this stream's run begins. At the end, curPacket > mappingCount tells
        // whether any packet was added, and mappingCount is then moved to the next free index.
        track.mappingCount=startIndex;

        boolean newFrame = true;

        // The stream starts at tagA[trackIndex] in media time. Sample deltas are in units of
        // tagB[trackIndex] per second, and packet times are in scratch.timeScale units.
        int startval=track.tagA[trackIndex];
        int streamtott=startval;
        int streamtodurationscale=track.tagB[trackIndex];
        int streamtimescale=track.scratch.timeScale;

        if (verbose)
        {
            System.out.println("..Media time rate = " +
                streamtimescale + " units/sec");
            System.out.println("..Stream time rate = " +
                streamtodurationscale + " units/sec");
            System.out.println("..Stream start time = " +
                startval + " media time units");

        }

        // The leading packet has no payload and no file offset (-1). It carries the stream's start
        // time and is flagged first, last and sync.
        if(!keepPackets)
        {
            /* Initialize the packet values. */
            packets[curPacket] = new Packet2();
            pk=packets[curPacket];
            pk.setTagCount(nt);
            pk.streamIndex = trackIndex;
            pk.chunkIndex = -1;
            pk.sampleIndex = -1;
            pk.offset = -1;
            if(track.tagC[trackIndex] == 3)
                pk.size = 62;
            else
                pk.size = 126;
            pk.payloadSize = 0;
            pk.startTime = streamtott;
            // Deadlines are kept in fixed point with 8 fraction bits: a start time of 1000 gives
            // 256000. The trace output shifts right by 8 to print whole units again.
            pk.deadline = streamtott << 8;
            pk.endTime = streamtott;
            pk.first = true;
            pk.last = true;
            pk.lastInBatch = false;
            pk.sync = true;
            pk.index = curPacket;
            // packetNumber restarts at 0 on every call, so it numbers packets within this stream
            // only. index holds the absolute slot in the array.
            pk.packetNumber = packetNumber++;
            curPacket++;
            // Filling the array with the leading packet alone is an error, so no sample packets
            // are attempted.
            if (curPacket>=maxNumPackets)
            {
                if (warnings)
                {
                    System.out.println("Warning 10: Number of packets " +
                        "exceeds max value of " + maxNumPackets);
                }
                return 1;
            }
        }

        if (verbose)
        {
            System.out.println("");
            System.out.print("Stream "+ (trackIndex+1) +":");
        }

        /* Get running totals. */
        int ttlfilesize = dataRate[0];
        // Both totals continue from the values left by earlier calls, so a caller can sum size and
        // duration over several streams.
        int ttlduration = dataRate[1];

        /* Use parallel arrays to contain the values. */
        int [] sample_deltas = track.tagValues[trackIndex];
        int [] sample_sizes=track.tagOffsets[trackIndex];
        byte [] sample_flags = track.tagData[trackIndex];
        // All three per-sample arrays are read at indices 0 to numSamples-1. A shorter array
        // returns 1 before any sample packet is made, though the leading packet may already be in
        // place.
        if (sample_deltas==null || sample_sizes==null || sample_flags==null ||
            sample_deltas.length<numSamples || sample_sizes.length<numSamples ||
            sample_flags.length<numSamples)
            return 1;

        /* Offset of the next payload byte within the stream. */
        int currentofs=0;

        // carry keeps the remainder of each scale conversion, so rounding errors do not build up
        // over many samples.
        int carry=0;
        for (int i=0;i<numSamples; i++)
        {
            int sampleDuration = sample_deltas[i];

            /* Compute the resulting duration in media units. */
            if (streamtodurationscale != streamtimescale)
            {
                // With stream scale 3 and media scale 1000, three deltas of 1 give carry 1000,
                // 1001 and 1002. The durations come out as 333, 333 and 334, which add up to
                // exactly 1000 with carry back at 0.
                carry += sampleDuration * streamtimescale;
                sampleDuration = carry /streamtodurationscale;
                carry -= sampleDuration * streamtodurationscale;
            }

            if (trace)
            {
                System.out.println("....Time=" + streamtott +
                    ", sample number=" + i +
                    ", sample duration=" + sampleDuration);
            }

            // Bit 0 of the sample's flag byte marks a sync sample. Every fragment of the sample
            // copies this flag.
            if ((sample_flags[i] & 1) != 0) 
            {
                newFrame = true;
            }
            else
                newFrame = false;

            int sampleSize=sample_sizes[i];
            int remainpayloadsize=sampleSize;
            int sentpayloadsize=0;
            // Each sample covers [sampleStartTime, sampleEndTime), and the next sample starts
            // where this one ends.
            int sampleStartTime=streamtott;
            streamtott += sampleDuration;
            int sampleEndTime=streamtott;
            boolean firstFragment = true;

            // Totals count the whole sample before any packet is made, so a sample cut short by
            // overflow is still counted.
            ttlduration += sampleDuration;
            ttlfilesize += sampleSize;

            /* Fragment the sample while it does not fit in one packet. */
            while (remainpayloadsize+headerSize>maxPacketSize)
            {
                // Example with maxPacketSize 1500, headerSize 12 and a 3000-byte sample: two full
                // fragments of 1488 bytes leave 24 bytes, and 24+12 fits, so a final 36-byte
                // packet follows.
                packets[curPacket] = new Packet2();
                pk=packets[curPacket];
                pk.setTagCount(nt);
                pk.streamIndex = trackIndex;
                pk.chunkIndex = -1;
                pk.sampleIndex = i;
                // currentofs is the payload offset within this stream's data and starts at 0 on
                // each call. It is not a file position.
                pk.offset = currentofs;
                pk.size = maxPacketSize;
                pk.payloadSize = maxPacketSize - headerSize;
                pk.startTime = sampleStartTime;
                pk.deadline = sampleStartTime << 8;

                currentofs +=(maxPacketSize - headerSize);
                remainpayloadsize -=maxPacketSize - headerSize;
                sentpayloadsize +=maxPacketSize - headerSize;

                int currentpacket1offset = (sampleStartTime* remainpayloadsize+ 
                    sampleEndTime* sentpayloadsize)/ sampleSize;

                pk.endTime = sampleEndTime;
                pk.first = firstFragment;
                pk.last = false;
                pk.lastInBatch = false;
                pk.sync = newFrame;

                // Only the first fragment of a sample gets first=true. Later fragments and the
                // remainder get false.
                firstFragment = false;
                pk.index = curPacket;
                pk.packetNumber = packetNumber++;

                curPacket++;
                // While slots remain, the fragment loop goes on. When the array fills, it breaks
                // with remainpayloadsize still positive, and the checks after it stop the sample
                // loop.
                if (curPacket<maxNumPackets)
                    continue;
                if (warnings)
                    System.out.println("Warning 11: Number of " +
                        "packets exceeds max value of " +
                        maxNumPackets);
                break ;
            }
            // A zero-size sample makes no packet at all, yet its duration and size are still added
            // to the totals.
            if (remainpayloadsize>0 && curPacket<maxNumPackets)
            {
                packets[curPacket] = new Packet2();
                pk=packets[curPacket];
                pk.setTagCount(nt);
                pk.streamIndex = trackIndex;
                pk.chunkIndex = -1;
                pk.sampleIndex = i;
                pk.offset = currentofs;
                pk.size = remainpayloadsize+headerSize;
                pk.payloadSize = remainpayloadsize;
                pk.startTime = sampleStartTime;
                pk.deadline = sampleStartTime<<8;
                pk.endTime = sampleEndTime;
                pk.first = firstFragment;
                pk.last = true;
                pk.lastInBatch = false;
                pk.sync = newFrame;

                currentofs += remainpayloadsize;
                pk.index = curPacket;
                pk.packetNumber = packetNumber++;
                curPacket++;
                if (curPacket>=maxNumPackets)
                {
                    if (warnings)
                        System.out.println("Warning 12: Number of " +
                            "packets exceeds max value of " +
                            maxNumPackets);
                    break ;
                }
            }

            // Overflow ends the sample loop, but the method still saves totals, marks the last
            // packet and returns 0. Only overflow on the leading packet returns 1.
            if(curPacket>=maxNumPackets)
            {
                if(warnings)
                {
                    System.out.println("Warning 2: Number of packets "+
                        "exceeds max value of " + maxNumPackets);
                }
                break;
            }
        }

        /* Save the running totals. */
        dataRate[0] = ttlfilesize;
        // Only entries 0 and 1 are written back.
        dataRate[1] = ttlduration;

        /* Mark the last packet of this stream. */
        if (curPacket > track.mappingCount)
            packets[curPacket-1].lastInBatch = true;

        // lastInBatch on the final packet of the run is what the release loops in
        // computeBufferSizes use to tell that a track has no more packets.
        track.mappingCount = curPacket;
        return 0;
    }

    /**
     *  Create packets for a track whose samples are scattered throughout the
     *  file as specified by its sample tables. Hint tracks are skipped. For
     *  object descriptor streams the descriptors are read from the media file
     *  and each one is put into its own packet; other samples are fragmented
     *  across several packets when larger than the maximum packet size.
     *
     *  @param trackIndex     track index, zero based.
     *  @param startIndex     index of the first free packet in the array.
     *  @param track          track struct.
     *  @param packets        list of packet structs, one struct for each
     *                        packet. Info in the packet struct describes
     *                        the format of the packet, as well as its
     *                        location in the streaming file.
     *  @param maxPacketSize  max packet size, header included.
     *  @param headerSize     RTP or RDT header size.
     *  @param dataRate       running totals: [0] size, [1] track time
     *                        (negative when unknown), [2] time limit
     *                        (negative for none).
     *  @return 0 on success, 1 on error.
     **/

    public int addChunkPackets (
        int trackIndex          /* input */,
        int startIndex          /* input */,
        StreamInfo2 track          /* input */,
        Packet2 packets[]       /* output */,
        int maxPacketSize       /* input */,
        int headerSize          /* input */,
        int dataRate[]
    )
    {
        // Holds whichever packet is being filled, as in addSamplePackets.
        Packet2 pk = null;

        /* Check input */
        if ((track==null) || (track.scratch==null))
            return 1;

        if (dataRate==null || dataRate.length<3)
            return 1;

        if (packets==null || packets.length<1)
            return 1;

        if (maxPacketSize<=headerSize)
            return 1;

        // entryCount is the tag count passed to setTagCount on every packet, so it must be at
        // least 1.
        if (track.entryCount<1)
            return 1;

        // dataRate[1] is used twice. As minTime it is the lower bound of the sample time window,
        // and as prev_track_time below it may give the track's start time. dataRate[2] is the
        // upper bound, with a negative value meaning no limit.
        int minTime = dataRate[1];
        int maxTime = dataRate[2];

        // One input stream serves every object descriptor chunk. It is opened on first need and
        // closed after the chunk loop. inTotal tracks how far into the file the stream has moved.
        InputStream in=null;
        long inTotal=0;
        int bytesRead=0;

        int curPacket=startIndex;
        int maxNumPackets=packets.length;
        int packetNumber=0;

        // Get the media time scale and media duration.
        int streamtimescale=track.scratch.timeScale;
        // This timescale is the one packet times are given in. The media header timescale (tmp1)
        // is converted to it below.
        int mediaDuration=track.scratch.duration;

        double timescaleFloat = streamtimescale;
        double durationFloat = mediaDuration;

        if (verbose)
        {
            System.out.println("Media Time Rate="+
                streamtimescale+" units/sec");
            System.out.println("File Duration="+
                mediaDuration+" units");
            if (streamtimescale>0)
            {
                System.out.println("File Duration="+
                    durationFloat/timescaleFloat+" seconds");
            }
        }

        // Sets the run start before any early return. A hint track or a skipped descriptor stream
        // therefore leaves mappingCount equal to startIndex.
        int nt=track.entryCount;
        track.mappingCount=startIndex;

        if (verbose)
        {
            System.out.println("");
            System.out.print("Track "+(trackIndex+1)+":");
        }

        /* Get running totals. */
        int ttlfilesize= dataRate[0];
        // A negative value means no start time was passed in, and the edit list is consulted
        // instead.
        int prev_track_time= dataRate[1];

        // Sample tables come through track.tracks[trackIndex]. Each missing box below returns 1
        // before any packet is written.
        TrackBox trak = track.tracks[trackIndex];
        if (trak==null || trak.boxCount()==0)
            return 1;

        SampleTable stbl = null;
        if (trak.media!=null && trak.media.info!=null && trak.media.info.sampleTable!=null)
            stbl = trak.media.info.sampleTable;
        if (stbl==null)
            return 1;

        /* Find (and use) the chunk offset atom. */
        ChunkOffsetBox contig_atom = stbl.chunkOffsets;
        if (contig_atom==null)
            return 1;
        // The loop below runs once per chunk offset entry.
        int numChunks = contig_atom.entries.size();

        // Find (and use) the sample-to-chunk atom.
        SampleToChunkBox stsc_atom = stbl.sampleToChunk;
        if(stsc_atom==null)
            return 1;
        // This count bounds the sample-to-chunk lookup run for every chunk.
        int max_nc = stsc_atom.count;

        // Find (and use) the sample size atom.
        SampleSizeBox ssz_atom = stbl.sampleSizes;
        if(ssz_atom==null)
            return 1;

        // Find (and use) the time-to-sample atom.
        SampleDeltaBox stts_atom = stbl.deltas;
        if(stts_atom==null)
            return 1;
        // Each sample takes its delta from a time-to-sample entry, so a table with no entries
        // could produce no samples.
        if(stts_atom.count<1)
            return 1;

        /* Find (and use) the sync sample atom if one is present. */
        SyncSampleBox stss_atom = stbl.syncSamples;
        int numSyncSamples;
        int currentSyncIndex;
        int nextExpectedSyncSample;
        boolean isSampleSync;
        if (stss_atom != null && stss_atom.count != 0)
        {
            numSyncSamples=stss_atom.count;
            currentSyncIndex=0;
            // Sync table entries are 1-based sample numbers, while sampleIndex counts from 0,
            // hence the -1.
            nextExpectedSyncSample=stss_atom.get(currentSyncIndex,0)-1;
            isSampleSync=false;
        } 
        else 
        {
            /* Without a sync table every sample is a sync sample. */
            numSyncSamples=0;
            currentSyncIndex=0;
            nextExpectedSyncSample=0;
            // With no sync table this flag is never changed, so every packet of the track gets
            // sync=true.
            isSampleSync=true;
        }

        // Get the handler type.
        String checkHandler = Mp4File.intToFourCC(trak.media.mediaInfoHeader.handlerType);

        if (verbose)
            System.out.println(" Media type = [" + checkHandler + "]");

        // Hint tracks produce no packets and count as success.
        if (checkHandler.equals("hint"))
        {
            return(0);
        }

        SampleDescriptionBox esd = stbl.descriptions;

        // Only the first sample description entry is read. Its config bytes must hold an ES
        // descriptor that starts with tag byte 3.
        if (esd==null || esd.getEntryCount()<1)
            return 1;

        /* Use first ESD entry. */
        DataReferenceEntry esd0 = esd.getEntry(0);

        /* Parse the ES Descriptor. */
        byte[] esData = esd0.getConfigBytes();
        if (esData==null || esData.length<2)
            return 1;

        int j = 0;

        // A wrong tag only warns, and parsing goes on as if the tag were 3.
        if (esData[j]!=3)
        {
            if(warnings)
                System.out.println("Warning: Invalid ES descriptor.");
        }
        j ++;

        /* Descriptor length, 7 bits per byte. */
        int esLength = 0;
        // Each length byte with bit 7 set adds 7 bits and continues. The first byte without bit 7
        // ends the value. Bytes 0x81 0x05 give (1<<7)+5 = 133.
        for(; j<esData.length && ( (esData[j]&0xff)&0x80) != 0;) 
        {
            esLength = (esLength << 7) + ((esData[j]&0xff) &0x7f);
            j++;
        }
        // The six bytes from j are the final length byte, two ES_ID bytes, the flags byte, the
        // decoder config tag and its first length byte.
        if (j+6>esData.length)
            return 1;
        esLength = (esLength << 7) + (esData[j]&0xff);
        j++;

        // ES_ID is read as a 16-bit big-endian value. It is parsed but not used further here.
        int esId = (esData[j]&0xff) << 8;
        j++;
        esId += esData[j]&0xff;
        j++;
        byte esFlags = esData[j];
        j++;

        // The three flags only print warnings. j is not moved past any optional field they
        // announce, so the byte after the flags is read as the decoder config tag.
        if ((esFlags & 0x80) != 0)
        {
            if(warnings)
            {
                System.out.println("Warning: ES_Descr " +
                    "DependentStreamID not yet implemented.");
            }
        }
        if ((esFlags & 0x40) != 0)
        {
            if(warnings)
                System.out.println("Warning: ES_Descr URLstring not yet implemented.");
        }
        if ((esFlags & 0x20) != 0)
        {
            if(warnings)
                System.out.println("Warning: ES_Descr OCRstreamID not yet implemented.");
        }
        /* Now get the decoderConfigDescr. */
        if (esData[j]!=4 )
        {
            if(warnings)
                System.out.println("Warning: Invalid decoder config descriptor.");
        }
        // j moves past the tag byte whether or not it was 4.
        j ++;

        int configLength = 0;
        // Same 7-bits-per-byte length coding as the ES descriptor length above.
        for (; j<esData.length && ( (esData[j]&0xff)&0x80) != 0;) 
        {
            configLength = (configLength << 7) + ((esData[j]&0xff) &0x7f);
            j++;
        }
        // The three bytes from j are the final length byte, objectType and the stream type byte.
        if (j+3>esData.length)
            return 1;
        configLength = (configLength << 7) + (esData[j]&0xff);
        j++;

        // End of the decoder config descriptor in esData.
        int esdata = j + configLength;

        int objectType = esData[j]&0xff;
        j++;
        // Stream type is the upper six bits of the byte. 0x05 >> 2 = 1 and 0x15 >> 2 = 5.
        int streamType = (esData[j]&0xff) >> 2;
        j++;

        /* Object descriptor streams are only packetized when keeping packets. */
        if (streamType==1 && !keepPackets)
        {
            // When packets are not kept, object descriptor streams are dropped with success. The
            // check runs before the leading packet, so no packet is written.
            return 0;
        }

        int track_time = 0;
        // tmp1 is the media header timescale. Sample deltas and the track duration are in these
        // units until converted.
        int tmp1 = trak.media.mediaHeader.timeScale;
        int trackDuration = (int)trak.media.mediaHeader.duration;
        // The edit list comes from trak.sampleSizes.table. It may be absent.
        SampleTimeTable edits = trak.sampleSizes==null ? null : trak.sampleSizes.table;
        int carry = 0;

        if (verbose)
        {
            System.out.println("..Track time rate = " + tmp1 + " units/sec");
            System.out.println("..Track duration = " + trackDuration +
                " track time units");
        }

        /*
         * EDIT SEGMENT PROCESSING
         *
         * A known previous track time is used as the start time. Otherwise
         * the edit list may give the start time and the track duration
         * is converted to media units.
         */

        if(prev_track_time >= 0) 
        {
            // The passed-in time becomes the start time. prev_track_time is reset to 0 so that it
            // then sums this track's sample durations, which are written back to dataRate[1].
            track_time = prev_track_time;
            prev_track_time = 0;
        }
        else 
        {
            // This path runs only when dataRate[1] was negative. Only a leading empty segment in a
            // multi-segment list changes the start time from 0. Everything else here either
            // converts trackDuration or prints warnings.
            if(edits != null) 
            {
                /* The editlist can be present and not contain entries. */
                if(edits.count < 1) 
                {
                    if(warnings)
                        System.out.println("..Warning! No entries in edit list for this track.");
                }

                /* Simple case: one edit segment. */
                else if(edits.count == 1) 
                {
                    // The segment duration is compared with the track duration, but only
                    // trackDuration is carried forward.
                    int tot1 = (int)edits.getDuration(0);

                    if(verbose)
                        System.out.println("..Edit segment duration = " + tot1 +
                            " media time units");

                    // With equal timescales, any difference between the two durations is reported
                    // but nothing is converted.
                    if (tmp1==streamtimescale)
                    {
                        if (tot1!=trackDuration && verbose) 
                        {
                            System.out.print("..Warning! Edit segment " +
                                "duration (" + tot1 + "/" +
                                streamtimescale + ")");
                            System.out.println(" is inconsistent with " +
                                "track duration (" +
                                trackDuration + "/" + tmp1 + ".");
                        }
                    }

                    /* Convert the track duration to media units. */
                    else
                    {
                        // The durations are cross-multiplied so they can be compared without
                        // division. A mismatch up to the sum of the two timescales counts as
                        // rounding. With scales 1000 and 90000, up to 91000 is tolerated.
                        if ((Math.abs(tot1*tmp1-trackDuration*streamtimescale)>(streamtimescale+tmp1))&&
                            verbose) 
                        {
                            System.out.print("..Warning! Edit segment duration (" +
                                tot1 + "/" + streamtimescale + ")");
                            System.out.println(" is inconsistent with track duration.(" +
                                trackDuration + "/" + tmp1 + ".");
                        }
                        // Integer conversion: 90000 units at tmp1 90000 with streamtimescale 1000
                        // gives 90000*1000/90000 = 1000.
                        trackDuration = trackDuration * streamtimescale / tmp1;

                        if(verbose)
                            System.out.println("..Track duration = " + trackDuration + " media time units");
                    }

                    // A non-zero media start for the segment is only reported. It does not shift
                    // any sample times.
                    if ((int)edits.getDelta(0) !=0 && warnings)
                    {
                        System.out.println("..Warning! Edit Segment Start Time = " +
                            (int)edits.getDelta(0) +
                            " units");
                    } 
                    // The sample count is shifted up 16 bits and compared with 65536, so only a
                    // stored value of 1 passes silently. Any other value is printed as a rate
                    // equal to that value.
                    if( (edits.getSampleCount(0)<<16) != 65536) 
                    {
                        /* Rate is in 16.16 format. */
                        double segmentRelativeRate =
                            (edits.getSampleCount(0)<<16) /
                            65536.0;
                        if(warnings)
                            System.out.println("..Warning! Edit Segment Relative Rate = " +
                                segmentRelativeRate);
                    }
                }

                /* Several edit segments: the first may be an empty lead-in. */
                else if(edits.count > 1) 
                { 
                    // A delta of -1 marks an empty lead-in segment, and its duration becomes the
                    // track's start time.
                    if((int)edits.getDelta(0) == -1) 
                    {
                        track_time = (int)edits.getDuration(0);
                        if(verbose)
                            System.out.println("..Track Start Time = " +
                                track_time + " media time units");
                    }
                    else 
                    {
                        if(warnings)
                            System.out.println("..Warning! Edit Segment 1 Start Time = " +
                                (int)edits.getDelta(0));

                        int tot1 = (int)edits.getDuration(0);
                        if(warnings)
                            System.out.println("..Warning! Edit Segment 1 Duration = " +
                                tot1 + " media time units");
                    }
                    if ((edits.getSampleCount(0)<<16) != 65536)
                    {
                        /* Rate is in 16.16 format. */
                        double segmentRelativeRate =
                            (edits.getSampleCount(0)<<16) /
                            65536.0;

                        if(warnings)
                            System.out.println("..Warning! Edit Segment 1 Relative Rate = " +
                                segmentRelativeRate);
                    }
                    /* Second segment has the track content. */
                    int tot1 = (int)edits.getDuration(1);
                    if(verbose)
                        System.out.println("..Edit segment duration = " +
                            tot1 + " media time units");

                    if (tmp1==streamtimescale)
                    {
                        if (tot1!=trackDuration && verbose) 
                        {
                            System.out.print("..Warning! Edit segment duration (" +
                                tot1 + "/" + streamtimescale + ")");
                            System.out.println(" is inconsistent with track duration (" +
                                trackDuration + "/" + tmp1 + ".");
                        }
                    }
                    else 
                    {
                        if ((Math.abs(tot1*tmp1-trackDuration*streamtimescale)>
                                (streamtimescale+tmp1))&&verbose) 
                        {
                            System.out.print("..Warning! Edit segment duration (" +
                                tot1 + "/" + streamtimescale + ")");
                            System.out.println(" is inconsistent with track duration.(" +
                                trackDuration + "/" + tmp1 + ".");
                        }
                        // Same integer conversion as for the single-segment case.
                        trackDuration = trackDuration * streamtimescale / tmp1;

                        if(verbose)
                            System.out.println("..Track duration = " +
                                trackDuration+ " media time units");
                    }

                    if ((int)edits.getDelta(1) != 0 && warnings)
                    {
                        System.out.println("..Warning! Edit Segment 2 Start Time = " +
                            (int)edits.getDelta(1));
                    }
                    if ((edits.getSampleCount(1)<<16) != 65536)
                    {
                        /* Rate is in 16.16 format. */
                        double segmentRelativeRate =
                            (edits.getSampleCount(1)<<16) / 65536.0;
                        if(warnings)
                            System.out.println("..Warning! Edit Segment 2 Relative Rate = " +
                                segmentRelativeRate);
                    }
                }
            }
        }

        // Used only for the verbose comparison printed at the end of the method.
        int final_track_time = track_time + trackDuration;

        // Unlike addSamplePackets, this leading packet is not a sync packet. Its size depends on
        // the stream type parsed from the decoder config.
        if (!keepPackets)
        {
            /* Leading packet for the track. */
            packets[curPacket] = new Packet2();
            pk=packets[curPacket];
            pk.setTagCount(nt);
            pk.streamIndex = trackIndex;
            pk.chunkIndex = -1;
            pk.sampleIndex = -1;
            pk.offset = -1;
            if (streamType == 3)
                pk.size = 62;
            else
                pk.size = 126;
            pk.payloadSize = 0;
            pk.startTime = track_time;
            pk.deadline = track_time<<8;
            pk.endTime = track_time;
            pk.first = true;
            pk.last = true;
            pk.lastInBatch = false;
            pk.sync = false;
            pk.index = curPacket;
            pk.packetNumber = packetNumber++;
            curPacket++;
            if (curPacket>=maxNumPackets)
            {
                if (warnings)
                    System.out.println("Warning 3: Number of packets " +
                        "exceeds max value of " + maxNumPackets);
                // Filling the array with the leading packet returns 1 before any chunk is read.
                return(1);
            }

        }

        if(verbose)
            System.out.println("..Number of chunks = "+ numChunks);
        if(verbose)
            System.out.println("..Number of sample-to-chunk entries = "+ max_nc);

        // sampleIndex counts samples across all chunks. It indexes the sample size table and is
        // matched against the sync table.
        int sampleIndex = 0;
        /* The time-to-sample cursor runs on across chunks. */
        int tableEntry=0;
        // que is reset to 1 after each step, so each sample moves the time-to-sample cursor by one
        // entry. Each entry's delta therefore applies to exactly one sample.
        int que = 1;

        // Loop through all chunks.
        for(int chunkNum = 0; chunkNum < numChunks; chunkNum++) 
        {
            // This check sits at the top of the chunk loop because the inner loops can end with
            // the array full.
            if ( curPacket>=maxNumPackets)
            {
                if(warnings)
                {
                    System.out.println("Warning 4: Number of packets "+
                        "exceeds max value of " + maxNumPackets);
                }
                break;
            }

            if (trace)
                System.out.print("...Chunk = "+(chunkNum+1)+", ");

            // Look up the number of samples in the current chunk.
            int tableSamplesPerChunk = 0;
            int sampleDescIndex = 0;
            // The last entry whose index is not above the zero-based chunk number wins. With 3
            // entries, chunk 0 uses entry 0, chunk 1 uses entry 1, and chunk 5 uses entry 2.
            for (int entry = 0; entry < max_nc; entry++)
            {
                if (chunkNum >= entry)
                {
                    tableSamplesPerChunk = stsc_atom.get(entry,0);
                    sampleDescIndex = stsc_atom.get(entry,1);
                }
            }

            if(trace)
            {
                System.out.println("Number of samples = " + tableSamplesPerChunk);
                System.out.println("....Sample description index = " + sampleDescIndex);
            }

            // Get the offset in the file where this chunk starts.
            long tableChunkOffset=contig_atom.getOffset(chunkNum);
            // sampleOffset starts at the chunk's file offset and moves forward by each sample's
            // size.
            long sampleOffset=tableChunkOffset;
            long mappingOffset=0;

            // Object descriptor samples are read from the file. A mapping whose range holds the
            // chunk offset supplies the file and a base offset.
            if (streamType == 1)
            {
                /* Find which mapping has the chunk we want. */
                BufferState pm = track.mappings[0];
                long mappingSampleOffset = pm.longPos;
                // With a single mapping, the first mapping is used without checking the range.
                if(track.numMappings > 1) 
                {
                    int mi;
                    for(mi = 0; mi < track.numMappings; mi++) 
                    {
                        pm = track.mappings[mi];
                        mappingSampleOffset = pm.longPos;
                        // Both bounds are strict, so a chunk starting exactly at a mapping's
                        // position does not match it.
                        if( (tableChunkOffset > mappingSampleOffset) &&
                            (tableChunkOffset < mappingSampleOffset + pm.longCapacity)) 
                        {
                            break;
                        }
                    }
                    // When no mapping holds the chunk, the chunk is skipped and no packets are
                    // made for it.
                    if(mi >= track.numMappings) 
                    {
                        continue; 
                    }
                }
                try
                {
                    // The stream is opened only once, from the file of the first matching mapping,
                    // and later chunks read from that same stream.
                    if(in == null) 
                    {
                        File aFile = pm.file;
                        if (aFile == null) 
                            continue;
                        in=new FileInputStream(aFile);
                        inTotal=0;
                    }
                    // The stream can only move forward. A chunk offset at or behind inTotal is not
                    // skipped to, and reading goes on from the current position.
                    if(inTotal < tableChunkOffset) 
                    {
                        inTotal+=skipBytes(in,tableChunkOffset-inTotal);
                    }
                }
                catch (IOException e) 
                {
                    // An I/O error while opening or skipping ends the chunk loop, and the packets
                    // made so far are kept.
                    System.out.println(e.getMessage());
                    break;
                }
                // mappingOffset is the mapping position plus 8. It is added to readPos when a
                // sub-descriptor packet sets sampleOffset.
                mappingOffset=mappingSampleOffset+8;
            }

            // fixedSampleSize is set to 0 here, so sizes always come from ssz_atom. The sample
            // loop runs only when ssz_atom.values is non-null.
            int fixedSampleSize = 0;

            /* A fixed size of 0 means sizes are listed per sample. */
            if ((fixedSampleSize != 0) || (ssz_atom.values!=null)) 
            {
                while (tableSamplesPerChunk>0) 
                {
                    // The loop also stops when the time-to-sample or size table runs out, even if
                    // the chunk still lists samples.
                    if (tableEntry>=stts_atom.count ||
                        (fixedSampleSize==0 && sampleIndex>=ssz_atom.count))
                        break;
                    int sampleDuration = stts_atom.getDelta(tableEntry);

                    // Same carry conversion as in addSamplePackets, from tmp1 units to
                    // streamtimescale units.
                    if (tmp1 != streamtimescale) 
                    {
                        carry += sampleDuration * streamtimescale;
                        sampleDuration = carry / tmp1;
                        carry -= sampleDuration * tmp1;
                    }

                    if(trace)
                        System.out.println("....Time=" + track_time+ ", Stts entry=" +
                            tableEntry+", Duration="+ sampleDuration);

                    /* Move to next stts entry if needed. */
                    if (--que <= 0) 
                    {
                        // The cursor stays on the last index only when no entries remain. The next
                        // sample then hits the check at the top of the loop and stops.
                        tableEntry++;
                        if (tableEntry<stts_atom.count)
                            que=1;
                    }

                    /* Use stss (sync) table to set the sync flag. */
                    if (numSyncSamples > 0) 
                    {
                        // Sync entries are matched one at a time in table order, so they must be
                        // ascending. A sync number below the current sampleIndex would never
                        // match, and no later sample would be marked sync.
                        if (sampleIndex == nextExpectedSyncSample) 
                        {
                            isSampleSync=true;
                            if (++currentSyncIndex<numSyncSamples) 
                            {
                                nextExpectedSyncSample=
                                    stss_atom.get(currentSyncIndex,0)-1; 
                            }
                        } 
                        else 
                        {
                            isSampleSync=false;
                        } 
                    } 

                    // The sample covers [sampleTime, endTime). The time-window test and all
                    // fragment times use these bounds.
                    int sampleTime=track_time;
                    track_time+=sampleDuration;
                    int endTime = track_time;
                    boolean firstFragment = true;

                    int sampleSize;
                    if (fixedSampleSize == 0)
                        sampleSize = ssz_atom.get(sampleIndex,0);
                    else
                        sampleSize = fixedSampleSize;
                    int payloadSize=0;

                    if(trace)
                    {
                        System.out.println("....Packet " + (curPacket+1) +
                            ": sample=" + (sampleIndex+1) +
                            ", offset=" + sampleOffset +
                            ", size=" + sampleSize);
                    }

                    // prev_track_time sums the durations written back to dataRate[1]. If
                    // dataRate[1] was negative, the sum starts from that negative value.
                    prev_track_time += sampleDuration;
                    // Every sample's size is counted, including samples skipped by the time
                    // window.
                    ttlfilesize += sampleSize;

                    // Object descriptor samples become one packet per descriptor instead of
                    // fixed-size fragments. The time window is not applied to them.
                    if (streamType == 1)
                    {
                        /* Read the descriptors of the sample from the file. */
                        long readPos = sampleOffset;
                        long sampleEnd = readPos + sampleSize;
                        try
                        {
                            while (readPos < sampleEnd)
                            {
                                // bytesRead counts only the bytes this method reads or skips from
                                // descriptor samples. Packet offsets in this branch are positions
                                // in that count, not file offsets.
                                int descStart = bytesRead;
                                int tag = in.read();
                                readPos++;
                                bytesRead++;
                                int descLength = 0;
                                int lengthByte = in.read();
                                readPos++;
                                bytesRead++;
                                // At end of stream read() returns -1. Since -1 has bit 7 set, the
                                // loop is entered and the negative check throws EOFException.
                                while ((lengthByte & 0x80) != 0)
                                {
                                    if (lengthByte < 0)
                                        throw new EOFException();
                                    descLength = (descLength << 7) + (lengthByte & 0x7f);
                                    lengthByte = in.read();
                                    readPos++;
                                    bytesRead++;
                                }
                                descLength = (descLength << 7) + lengthByte;
                                // Tag 1 descriptors are split so that each contained
                                // sub-descriptor gets its own packet. The outer tag and length
                                // bytes go into no packet.
                                if (tag == 1)
                                {
                                    /* One packet for each sub descriptor. */
                                    long descEnd = readPos + descLength;
                                    while (readPos < descEnd)
                                    {
                                        int subStart = bytesRead;
                                        in.read();
                                        readPos++;
                                        bytesRead++;
                                        int subLength = 0;
                                        int subLengthByte = in.read();
                                        readPos++;
                                        bytesRead++;
                                        while ((subLengthByte & 0x80) != 0)
                                        {
                                            if (subLengthByte < 0)
                                                throw new EOFException();
                                            subLength = (subLength << 7) + (subLengthByte & 0x7f);
                                            subLengthByte = in.read();
                                            readPos++;
                                            bytesRead++;
                                        }
                                        subLength = (subLength << 7) + subLengthByte;
                                        if (subLength > 0)
                                        {
                                            // The body is skipped by subLength. readPos and
                                            // bytesRead assume the full amount was skipped.
                                            skipBytes(in, subLength);
                                            readPos += subLength;
                                            bytesRead += subLength;
                                        }
                                        // The payload covers the whole sub-descriptor: its tag
                                        // byte, its length bytes and its body. A 2-byte header
                                        // with a 10-byte body gives 12.
                                        int subPayload = bytesRead - subStart;
                                        if (subPayload > 0 && curPacket < maxNumPackets)
                                        {
                                            packets[curPacket] = new Packet2();
                                            pk=packets[curPacket];
                                            pk.setTagCount(nt);
                                            pk.streamIndex = trackIndex;
                                            pk.chunkIndex = chunkNum;
                                            pk.sampleIndex = sampleIndex;
                                            pk.offset = subStart;
                                            pk.size = subPayload+headerSize;
                                            pk.payloadSize = subPayload;
                                            pk.startTime = sampleTime;
                                            pk.deadline = sampleTime<<8;
                                            pk.endTime = endTime;
                                            pk.first = true;
                                            pk.last = true;
                                            pk.lastInBatch = false;
                                            pk.sync = isSampleSync;
                                            // Unlike the other branches, sampleOffset is set from
                                            // readPos plus the mapping offset instead of being
                                            // moved forward by the payload.
                                            sampleOffset = readPos + mappingOffset;
                                            pk.index = curPacket;
                                            pk.packetNumber = packetNumber++;
                                            curPacket++;
                                            if (curPacket>=maxNumPackets)
                                            {
                                                if (warnings)
                                                {
                                                    System.out.println("Warning 5: "+
                                                        " Number of packets exceeds" +
                                                        " max value of " + maxNumPackets);
                                                }
                                                // This break leaves only the sub-descriptor loop.
                                                // Reading continues through the sample without
                                                // making packets, and the check after the sample
                                                // loop then stops it.
                                                break;
                                            }
                                        }
                                    }
                                    // Skips the single-packet code below, because the tag 1
                                    // descriptor was already covered by its sub-descriptor
                                    // packets.
                                    continue;
                                }
                                // readPos moves by the number of bytes actually skipped, while
                                // bytesRead moves by the declared length, so the two can differ at
                                // end of file.
                                readPos += skipBytes(in, descLength);
                                bytesRead += descLength;
                                int descSize = bytesRead - descStart;
                                if (descSize > 0 && curPacket < maxNumPackets)
                                {
                                    packets[curPacket] = new Packet2();
                                    pk=packets[curPacket];
                                    pk.setTagCount(nt);
                                    pk.streamIndex = trackIndex;
                                    pk.chunkIndex = chunkNum;
                                    pk.sampleIndex = sampleIndex;
                                    pk.offset = descStart;
                                    pk.size = descSize+headerSize;
                                    pk.payloadSize = descSize;
                                    pk.startTime = sampleTime;
                                    pk.deadline = sampleTime<<8;
                                    pk.endTime = endTime;
                                    pk.first = true;
                                    pk.last = true;
                                    pk.lastInBatch = false;
                                    pk.sync = isSampleSync;
                                    sampleOffset += descSize;
                                    pk.index = curPacket;
                                    pk.packetNumber = packetNumber++;
                                    curPacket++;
                                    if (curPacket>=maxNumPackets)
                                    {
                                        if(warnings)
                                        {
                                            System.out.println("Warning 6: " +
                                                "Number of packets exceeds " +
                                                "max value of " + maxNumPackets);
                                        }
                                        // This break ends the descriptor loop for this sample, and
                                        // the check after the sample loop then stops packetizing.
                                        break;
                                    }
                                }
                            }
                        }
                        catch (IOException e)
                        {
                            System.out.println(e.getMessage());
                            // An I/O error inside a sample ends the current chunk only. The chunk
                            // loop goes on with the next chunk.
                            break;
                        }
                        // inTotal moves by the full sample size whatever was actually read, so the
                        // next chunk's skip is measured from the sample's end.
                        inTotal += sampleSize;
                    }
                    else if (track_time >= minTime && (maxTime<0 || sampleTime<maxTime))
                    {
                        // The sample is kept when its end is at or after dataRate[1] and, if
                        // dataRate[2] is non-negative, its start is before dataRate[2]. With limit
                        // 5000, a sample over 4990–5010 is kept and one starting at 5000 is
                        // skipped.
                        int tot1 = sampleSize;

                        /* Fragment the sample while it does not fit in one packet. */
                        while (tot1+headerSize>maxPacketSize)
                        {
                            packets[curPacket] = new Packet2();
                            pk=packets[curPacket];
                            pk.setTagCount(nt);
                            pk.streamIndex = trackIndex;
                            pk.chunkIndex = chunkNum;
                            pk.sampleIndex = sampleIndex;
                            // Packet offsets are ints, so the long file offset is narrowed here.
                            pk.offset = (int)sampleOffset;
                            pk.size = maxPacketSize;
                            pk.payloadSize = maxPacketSize - headerSize;
                            pk.startTime = sampleTime;
                            pk.deadline = sampleTime<<8;
                            sampleOffset +=(maxPacketSize -headerSize);
                            tot1 -=maxPacketSize -headerSize;
                            payloadSize +=maxPacketSize -headerSize;
                            int currentpacket1offset =
                                (sampleTime * tot1 + 
                                        endTime * payloadSize) /sampleSize;
                            pk.endTime = endTime;
                            pk.first = firstFragment;
                            pk.last = false;
                            pk.lastInBatch = false;
                            pk.sync = isSampleSync;
                            firstFragment = false;
                            pk.index = curPacket;
                            pk.packetNumber = packetNumber++;
                            curPacket++;

                            if (curPacket<maxNumPackets)
                                continue;
                            if (warnings)
                            {
                                System.out.println("Warning 7: " +
                                    "Number of packets " +
                                    "exceeds max value of " + maxNumPackets);
                            }
                            break;
                        }

                        /* Write the rest of the sample. */
                        if (tot1>0 && curPacket<maxNumPackets)
                        {
                            // The remainder packet is flagged last, and is also first when the
                            // sample needed no full fragments.
                            packets[curPacket] = new Packet2();
                            pk=packets[curPacket];
                            pk.setTagCount(nt);
                            pk.streamIndex = trackIndex;
                            pk.chunkIndex = chunkNum;
                            pk.sampleIndex = sampleIndex;
                            pk.offset = (int)sampleOffset;
                            pk.size = tot1+headerSize;
                            pk.payloadSize = tot1;
                            pk.startTime = sampleTime;
                            pk.deadline = sampleTime<<8;
                            pk.endTime = endTime;
                            pk.first = firstFragment;
                            pk.last = true;
                            pk.lastInBatch = false;
                            pk.sync = isSampleSync;

                            sampleOffset +=tot1;
                            pk.index = curPacket;
                            pk.packetNumber = packetNumber++;
                            curPacket++;
                            if (curPacket>=maxNumPackets)
                            {
                                if(warnings)
                                {
                                    System.out.println("Warning 8: " +
                                        "Number of packets exceeds " +
                                        "max value of " + maxNumPackets);
                                }
                                break;
                            }
                        }
                    }
                    else // Skipping samples
                    {
                        // A skipped sample makes no packet but still moves the file offset, so
                        // later kept samples point at the right bytes.
                        sampleOffset += sampleSize;
                    }
                    // Both counters move for every sample, packetized or skipped, so sync matching
                    // and size lookup stay aligned.
                    sampleIndex++;
                    tableSamplesPerChunk--;

                    // Moving to the next sample only while slots remain keeps the overflow warning
                    // to one place per sample.
                    if (curPacket<maxNumPackets)
                        continue;
                    if (warnings)
                        System.out.println("Warning 9: " +
                            "Number of packets " +
                            "exceeds max value of " + maxNumPackets);
                    break;
                }
                // Overflow in the sample loop also ends the chunk loop.
                if (curPacket>=maxNumPackets)
                {
                    if (warnings)
                        System.out.println("Warning 1: " +
                            "Number of packets " +
                            "exceeds max value of " + maxNumPackets);
                    break;
                }
            }
        } /* End of main loop to write chunks. */
        // The descriptor stream is closed here on every path that reaches the end of the chunk
        // loop. A close failure is printed and ignored.
        if (in != null)
        {
            try
            {
                in.close();
            }
            catch (IOException e)
            {
                System.out.println(e.getMessage());
            }
        }

        /* Mark the last packet of this track. */
        if (curPacket>track.mappingCount)
        {
            packets[curPacket-1].lastInBatch = true;
        }
        // The last packet of a non-empty run is flagged lastInBatch, and the next free index is
        // left for the next track's call.
        track.mappingCount = curPacket;
        if (verbose)
        {
            System.out.println("..Final Track Time (start+duration) = " + final_track_time +
                " media time units");
            System.out.println("..Final Track Time (sum of samples) = " + track_time +
                " media time units");
        }
        dataRate[0] = ttlfilesize;
        // dataRate[2] is left unchanged, so the same time limit applies to the next track.
        dataRate[1] = prev_track_time;
        return 0;
    }

    /**
     *  Calculate buffer size requirements per track. Each packet has a
     *  start time and an end time, during which its bits must reside in
     *  the buffer. The intervals are first adjusted so that they do not
     *  overlap; then the buffer size needed by each track is measured
     *  over windows of packets.
     *
     *  Algorithms: 0 MIN, 1 MAX, 2 TIME, 3 SIZE, 4 TIME_SIZE_MIN,
     *  5 TIME_SIZE_MAX.
     *
     *  @param packets              list of interleaved packets.
     *  @param numPackets           number of packets.
     *  @param bufferSizeAlgorithm  algorithm to set buffer size.
     *  @param userBufferSize       buffer sizes passed in by user.
     *  @param finalBufferSizes     resulting buffer sizes.
     **/

    public int computeBufferSizes(
        Packet2 packets[]                     /* input */,
        int numPackets                      /* input */,
        int bufferSizeAlgorithm             /* input */,
        int userBufferSize[]                  /* input */,
        int finalBufferSizes[]                /* output */
    )
    {
        // highTrack ends up one more than the largest streamIndex among the packets. It sizes the
        // per-track arrays and loops, and userBufferSize, finalBufferSizes and each packet's sizes
        // array must have at least that many entries.
        int highTrack=0;

        if (verbose)
        {
            if (bufferSizeAlgorithm==1)
                System.out.println("BUFFER_SIZE_ALGORITHM_MAX");
            else if (bufferSizeAlgorithm==0)
                System.out.println("BUFFER_SIZE_ALGORITHM_MIN");
            else if (bufferSizeAlgorithm==2)
                System.out.println("BUFFER_SIZE_ALGORITHM_TIME");
            else if (bufferSizeAlgorithm==3)
                System.out.println("BUFFER_SIZE_ALGORITHM_SIZE");
            else if (bufferSizeAlgorithm==4)
                System.out.println("BUFFER_SIZE_ALGORITHM_TIME_SIZE_MIN");
            else if (bufferSizeAlgorithm==5)
                System.out.println("BUFFER_SIZE_ALGORITHM_TIME_SIZE_MAX");
        }

        /* Walk backwards so that no interval overlaps the next packet's. */
        int writePacketOffset=packets[numPackets-1].index;
        // numPackets must be at least 1. The walk starts at the last packet in write order, whose
        // interval runs from its deadline to its start time in 8-bit fixed point. When
        // computeDeadlines has run first, that deadline already includes the packet's transmission
        // time.
        int start2=packets[writePacketOffset].deadline;
        int end2=packets[writePacketOffset].startTime << 8;
        packets[writePacketOffset].start2=start2;
        packets[writePacketOffset].end2=end2;
        packets[writePacketOffset].gap=0;
        int lastTrack=packets[packets[numPackets-1].index].streamIndex;
        if(lastTrack >= highTrack) highTrack = lastTrack + 1;

        for (int i=numPackets-1; i>0; i--)
        {
            int nextStart2=start2;
            writePacketOffset=packets[i-1].index;
            start2=packets[writePacketOffset].deadline;
            end2=packets[writePacketOffset].startTime << 8;
            // A positive gap means this packet would still be arriving after the next one in write
            // order starts to arrive. Its interval moves earlier by that much. With next start2
            // 1000, deadline 900 and start 1200, the gap is 200, giving start2 700 and end2 1000.
            int gap=end2-nextStart2;
            int streamIndex=packets[writePacketOffset].streamIndex;
            if(streamIndex >= highTrack) 
                highTrack = streamIndex + 1;

            if (gap> 0)
            {
                start2 -= gap;
                end2 = nextStart2;
            }
            packets[writePacketOffset].start2=start2;
            packets[writePacketOffset].end2=end2;
            packets[writePacketOffset].gap=gap;
        }
        if (trace)
        {
            System.out.println();
            System.out.println("Packet  Offset    Size  Start2    End2     Gap");
        }
        // Trace only: lists each packet's residency interval and gap in write order, shifted back
        // to whole time units.
        for (int i=0; i<numPackets; i++)
        {
            writePacketOffset=packets[i].index;
            if (trace)
            {
                this.printPadded(" ", writePacketOffset+1, 5,"");
                this.printPadded(" ",packets[writePacketOffset].offset, 7,"");
                this.printPadded(" ",packets[writePacketOffset].size, 7,"");
                this.printPadded(" ",packets[writePacketOffset].start2>>8, 7,"");
                this.printPadded(" ",packets[writePacketOffset].end2>>8, 7,"");
                this.printPadded(" ",packets[writePacketOffset].gap>>8, 7,"");
                System.out.println();
            }
        }

        // For every algorithm except MAX, the buffer needed over each window is measured now.
        // finalBufferSizes starts from the user values, so the result is never below them.
        if (bufferSizeAlgorithm!=1)
        {
            for(int t2 = 0; t2 < highTrack; t2++) 
            {
                finalBufferSizes[t2] = userBufferSize[t2];
                for (int i=0; i<numPackets; i++)
                {
                    // sizes are indexed by array position. Each window's sums are stored on the
                    // packet that ends the window.
                    packets[i].sizes[t2] = 0;
                }
            }
            int tInit=0;
            int stepSize=1;               /* Frequency of starting points, in num pkts. */

            if(numPackets>1024) 
            {
                // Windows start every stepSize packets. For 3000 packets, (3000+512)>>10 = 3,
                // which gives about 1000 windows.
                stepSize=(numPackets+512)>>10;  /* Approximately 1024 steps. */
            }

            for (int i=0; i<numPackets; i+=stepSize)
            {
                // The window runs from the start2 of write-order packet i to the end2 of the last
                // packet in its step.
                int rsTime = packets[packets[i].index].start2; 
                int lastIdx = i+stepSize;
                if (lastIdx>numPackets)
                    lastIdx=numPackets;
                int windowPkt = packets[lastIdx-1].index;
                int reTime = packets[windowPkt].end2;

                int firstHit=1;
                // The scan starts at tInit, the first packet that counted for an earlier window,
                // so each window does not rescan from the start of the array.
                for (int t5idx=tInit; t5idx<numPackets; t5idx++) 
                {
                    int t5pkt=packets[t5idx].index;
                    int t5start2=packets[t5pkt].start2;
                    int t5startTime=packets[t5pkt].startTime<<8;

                    // The scan stops at the first packet whose residency starts after the window
                    // ends.
                    if (t5start2>reTime) 
                    {
                        break;
                    }

                    // Only packets whose start time is at or after the window start count. Earlier
                    // ones are taken as already consumed.
                    if (t5startTime>=rsTime) 
                    {
                        if(firstHit!=0)
                        {
                            // The next window's scan resumes from the first packet counted for
                            // this one.
                            tInit=t5idx;
                            firstHit=0;
                        }

                        int t5trackid=packets[t5pkt].streamIndex;
                        int t5end2=packets[t5pkt].end2;

                        /* Count only the part inside the window. */
                        if(t5end2>reTime) 
                        {
                            // A packet still arriving when the window ends counts in proportion to
                            // the part inside it. Payload 1000 over 0–400 with the window ending
                            // at 100 adds 250. The divisor is positive because start2 ≤ reTime <
                            // end2 here.
                            packets[windowPkt].sizes[t5trackid] +=
                                (int)((double)packets[t5pkt].payloadSize *
                                    (reTime-t5start2) /
                                    (t5end2-t5start2) + 0.5);
                        } 
                        else 
                        {
                            packets[windowPkt].sizes[t5trackid]+= 
                                packets[t5pkt].payloadSize;
                        }
                    }
                }

                for(int t5trackid = 0; t5trackid < highTrack; t5trackid++) 
                {
                    // Each track keeps the largest window sum seen.
                    if (packets[windowPkt].sizes[t5trackid]>finalBufferSizes[t5trackid]) 
                    {
                        finalBufferSizes[t5trackid]=packets[windowPkt].sizes[t5trackid];
                    }
                }
            }
        }

        // MIN stops here. Each track gets the larger of its user size and the largest measured
        // window, and the residency intervals keep their backward-pass values.
        if(bufferSizeAlgorithm==0) 
        {
            if (verbose)
            {
                System.out.println("Buffer size values (user, final):");
                for(int t2= 0; t2 < highTrack; t2++)
                {
                    System.out.print("Track "+(t2+1));
                    System.out.print(": "+userBufferSize[t2]);
                    System.out.println(" "+finalBufferSizes[t2]);
                }
                return(0);
            }
            return(0);
        }

        // MAX moves every packet whose start2 is later than the previous end2 earlier by that gap,
        // so write-order intervals become back to back.
        if(bufferSizeAlgorithm == 1) 
        {
            int t2=packets[packets[0].index].end2;
            for(int i = 1; i < numPackets; i++) 
            {
                int pkt=packets[i].index;
                int gap=packets[pkt].start2-t2;
                if(gap>0) 
                {
                    packets[pkt].start2 = t2;
                    packets[pkt].end2 -= gap;
                }
                t2=packets[pkt].end2;
            }
        } 
        else 
        {
            // Algorithms 2 to 5 take this same path. sizes holds each track's bytes currently in
            // the buffer, and lastpkts holds the write-order position of its oldest unreleased
            // packet, -1 if none yet.
            int [] sizes=new int [highTrack];
            int [] lastpkts=new int [highTrack];

            for(int t2= 0; t2 < highTrack; t2++) 
            {
                sizes[t2]=0;
                lastpkts[t2]=-1;
            }

            /* Move the start and end times to limit the buffer size. */
            lastpkts[packets[packets[0].index].streamIndex] = 0;
            // t2 is the end of the previous packet's interval in write order.
            int t2=packets[packets[0].index].end2;

            for(int i = 1; i < numPackets; i++) 
            {
                int pkt=packets[i].index;
                int t1=packets[pkt].start2;
                int gap=t1-t2;

                int mtrack=packets[pkt].streamIndex;
                sizes[mtrack]+= packets[pkt].payloadSize;

                // A packet is pulled back against the previous one only while its track's buffer
                // is below the user size, so the user size limits how far data is sent early.
                if((gap>0) && (sizes[mtrack] < userBufferSize[mtrack])) 
                {
                    t1 = t2;
                    packets[pkt].start2 = t1;
                    packets[pkt].end2 -= gap;
                }

                // A track's release pointer starts at its first packet in write order.
                if (lastpkts[mtrack] < 0)
                {
                    lastpkts[mtrack] = i;
                }

                // Tracks with a zero buffer size so far are not released.
                for(int track = 0; track < highTrack; track++) 
                {
                    if (finalBufferSizes[track]==0)
                        continue;
                    int oldest=lastpkts[track];
                    if(oldest < 0 || oldest >= numPackets)
                        continue;
                    int oldPkt=packets[oldest].index;
                    int oldStart=packets[oldPkt].startTime << 8;
                    /* Release the packets of the track that have started by now. */
                    release:
                    while (oldStart < t1)
                    {
                        sizes[track] -= packets[oldPkt].payloadSize;
                        // lastInBatch marks the track's final packet. The pointer moves to
                        // numPackets, so the track is not released again.
                        if (packets[oldPkt].lastInBatch)
                        {
                            lastpkts[track]=numPackets;
                            oldStart=t1;
                            continue;
                        }
                        oldStart=t1;
                        do
                        {
                            // Setting oldStart to t1 before this jump makes the while test fail,
                            // which ends the walk when the write order runs out.
                            if (oldest>=numPackets)
                                continue release;
                            oldest++;
                            oldPkt=packets[oldest].index;
                        } while (packets[oldPkt].streamIndex!=track);
                        lastpkts[track]=oldest;
                        oldStart=packets[oldPkt].startTime << 8;
                    }
                }
                // t2 takes the end of this packet's possibly moved interval for the next
                // comparison.
                t2=packets[pkt].end2;
            }
        }

        // Every algorithm except MIN runs this second pass. After MAX no positive gaps remain, so
        // it moves nothing. For algorithms 2 to 5 it applies the same buffer-limited shift again
        // to the already adjusted intervals.
        int [] sizes2=new int [highTrack];
        int [] lastpkts2=new int [highTrack];

        for(int t2= 0; t2 < highTrack; t2++) 
        {
            sizes2[t2]=0;
            lastpkts2[t2]=-1;
        }

        /* Move the start and end times to limit the buffer size. */
        lastpkts2[packets[packets[0].index].streamIndex] = 0;
        int prevEnd2=packets[packets[0].index].end2;

        for(int i = 1; i < numPackets; i++) 
        {
            int pkt=packets[i].index;
            int t1=packets[pkt].start2;
            int gap=t1-prevEnd2;

            int mtrack=packets[pkt].streamIndex;
            sizes2[mtrack]+= packets[pkt].payloadSize;

            if((gap>0) && (sizes2[mtrack] < userBufferSize[mtrack])) 
            {
                t1 = prevEnd2;
                packets[pkt].start2 = t1;
                packets[pkt].end2 -= gap;
            }

            if (lastpkts2[mtrack] < 0)
            {
                lastpkts2[mtrack] = i;
            }

            for(int track = 0; track < highTrack; track++) 
            {
                if (finalBufferSizes[track]==0)
                    continue;
                int oldest=lastpkts2[track];
                if(oldest < 0 || oldest >= numPackets)
                    continue;
                int oldPkt=packets[oldest].index;
                int oldStart=packets[oldPkt].startTime << 8;
                /* Release the packets of the track that have started by now. */
                release:
                while (oldStart < t1)
                {
                    sizes2[track] -= packets[oldPkt].payloadSize;
                    if (packets[oldPkt].lastInBatch)
                    {
                        lastpkts2[track]=numPackets;
                        oldStart=t1;
                        continue;
                    }
                    oldStart=t1;
                    do
                    {
                        if (oldest>=numPackets)
                            continue release;
                        oldest++;
                        oldPkt=packets[oldest].index;
                    } while (packets[oldPkt].streamIndex!=track);
                    lastpkts2[track]=oldest;
                    oldStart=packets[oldPkt].startTime << 8;
                }
            }
            prevEnd2=packets[pkt].end2;
        }

        // The windows are measured again on the final intervals, with all window sums cleared
        // first.
        int [] maxSizes=new int [highTrack];
        for(int t2 = 0; t2 < highTrack; t2++) 
        {
            maxSizes[t2] = 0;
            for (int y=0;y<numPackets;y++)
                packets[y].sizes[t2]=0;
        }

        int tFirst1=0;
        int stepSize=1;
        if(numPackets>1024) 
        {
            // Same step rule as the first measurement, so both passes use the same windows.
            stepSize=(numPackets+512)>>10;  /* Approximately 1024 steps. */
        }

        for(int i = 0; i < numPackets; i += stepSize)
        {
            int rsTime = packets[packets[i].index].start2; 
            int lastIdx = i+stepSize;
            if (lastIdx>numPackets)
                lastIdx=numPackets;
            int windowPkt = packets[lastIdx-1].index;
            int reTime = packets[windowPkt].end2;

            int firstHit=1;

            for (int v2PktIdx=tFirst1; v2PktIdx<numPackets; v2PktIdx++) 
            {
                int v2Pkt=packets[v2PktIdx].index;
                int v2Start2=packets[v2Pkt].start2;
                int v2StartTime=packets[v2Pkt].startTime<<8;

                if (v2Start2>reTime) 
                {
                        break;
                }

                if (v2StartTime>=rsTime) 
                {
                    if(firstHit!=0)
                    {
                        tFirst1=v2PktIdx;
                        firstHit=0;
                    }

                    int v2TrackId=packets[v2Pkt].streamIndex;
                    int v2End2=packets[v2Pkt].end2;

                    /* Count only the part inside the window. */
                    if(v2End2>reTime) 
                    {
                        packets[windowPkt].sizes[v2TrackId] += 
                            (int)((double)packets[v2Pkt].payloadSize * 
                                (reTime-v2Start2) /
                                (v2End2-v2Start2) + 0.5);
                    } 
                    else 
                    {
                        packets[windowPkt].sizes[v2TrackId]+= 
                            packets[v2Pkt].payloadSize;
                    }
                }
            }

            for(int v2TrackId = 0; v2TrackId < highTrack; v2TrackId++) 
            {
                if (packets[windowPkt].sizes[v2TrackId]>maxSizes[v2TrackId]) 
                {
                    maxSizes[v2TrackId]=packets[windowPkt].sizes[v2TrackId];
                }
            }

        }
        // MAX takes the measured peaks as the sizes. Algorithms 2 to 5 keep the smaller of the
        // first result and the new peak, so a user size above what the adjusted schedule needs is
        // cut down.
        if(bufferSizeAlgorithm==1) 
        {
            for(int t2= 0; t2 < highTrack; t2++) 
                finalBufferSizes[t2] = maxSizes[t2];
        }
        else 
        {
            // For these algorithms the result is min(max(user, first peak), second peak).
            for(int t2= 0; t2 < highTrack; t2++) 
            {
                if(finalBufferSizes[t2] > maxSizes[t2]) 
                    finalBufferSizes[t2] = maxSizes[t2];
            }
        }

        if (verbose)
        {
            System.out.println("Buffer size values (user, "+
                "max, final):");
            for (int t2=0; t2<highTrack; t2++)
            {
                System.out.print("Track "+ (t2+1));
                System.out.print(":"+ userBufferSize[t2]);
                System.out.print(" "+ maxSizes[t2]);
                System.out.println(" "+ finalBufferSizes[t2]);
            }
        }

        if (trace)
        {
            System.out.println();
            System.out.print("Packet  Offset    Size  Start2    End2");
            for (int t2=0; t2<highTrack; t2++)
                this.printPadded("  Track",t2+1,2,"");
            System.out.println();
            for (int i=0; i<numPackets; i++)
            {
                writePacketOffset=packets[i].index;
                this.printPadded(" ",writePacketOffset+1, 5,"");
                this.printPadded(" ",packets[writePacketOffset].offset, 7,"");
                this.printPadded(" ",packets[writePacketOffset].payloadSize, 7,"");
                this.printPadded(" ",packets[writePacketOffset].start2>>8, 7,"");
                this.printPadded(" ",packets[writePacketOffset].end2>>8, 7,"");

                for (int t2=0; t2<highTrack; t2++)
                    this.printPadded(" ",packets[writePacketOffset].sizes[t2],8,"");
                System.out.println();
            }
            // Every path returns 0. Results are left in finalBufferSizes and in each packet's
            // start2, end2 and sizes.
            return(0);
        }

        return(0);
    }


    /**
     *  Compute the deadlines for the packets. Set the index of each entry
     *  so that the packets are written to the file in deadline order.
     **/

    public int computeDeadlines(
        Packet2 packets[]              /* input */,
        int numPackets               /* input */,
        int dataRate                 /* input */,
        int highTrack                /* input */
    )
    {
        // No path sets this, so the method always returns 0.
        int errorNumber=0;

        // dataRate is bytes per time unit in fixed point with 8 fraction bits. 640 prints as
        // 2.500: a whole part of 2 and (1000*128)>>8 = 500.
        int nowhole=dataRate>>8;
        int nofract=(1000*(dataRate-(nowhole<<8)))>>8;
        if (verbose)
        {
            System.out.println();
            System.out.println("Mean bandwidth = "+
                nowhole+"."+nofract+
                " bytes per unit");
        }

        /* Adjust deadlines for packet size and channel capacity. */
        if (trace)
        {
            System.out.println();
            System.out.println("Packet Track Chunk Sample  "+
                "Offset   Size Start   End Deadline");
        }
        // For each track, hztracks holds the array position of its next packet to merge (-1 when
        // done or absent) and hztracklast holds its last position. streamIndex must be below
        // highTrack.
        int [] hztracks=new int [highTrack];
        int [] hztracklast=new int [highTrack];
        int numTracks=0;

        for (int i=0; i<highTrack; i++)
        {
            hztracks[i]=-1;
            hztracklast[i]=-1;
        }

        for (int i=0; i<numPackets; i++)
        {
            // The deadline moves earlier by the packet's transmission time, kept in 8-bit fixed
            // point. A 1000-byte packet at rate 640 moves by (1000<<16)/640 = 102400, which is 400
            // units = 1000/2.5.
            packets[i].deadline -= (packets[i].size<< 16)/dataRate;
            int track=packets[i].streamIndex;
            // Each track's packets are merged as one run from its first to its last array
            // position, so they must sit contiguously in the array, as the add methods lay them
            // out when run one track after another.
            hztracklast[track]=i;
            if (hztracks[track]<0)
            {
                hztracks[track]=i;
                numTracks++;
            }

            if (trace)
            {
                this.printPadded(" ",i+1,5,"");
                this.printPadded(" ",packets[i].streamIndex+1,5,"");
                this.printPadded(" ",packets[i].chunkIndex+1,5,"");
                this.printPadded(" ",packets[i].sampleIndex+1,5,"");
                this.printPadded(" ",packets[i].offset,7,"");
                this.printPadded(" ",packets[i].size, 7, "");
                this.printPadded(" ",packets[i].startTime, 5, "");
                this.printPadded(" ",packets[i].endTime, 5, "");
                this.printPadded(" ",packets[i].deadline>>8, 6, "");
                System.out.println();
            }
        }
        // With fewer than two tracks the index fields keep the values the add methods set, which
        // is their own array positions, so write order equals array order.
        if (numTracks<2)
            return errorNumber;

        /* Merge the tracks, always taking the earliest deadline. */
        for (int i=0; i<numPackets; i++)
        {
            // Each output slot takes the track whose next packet has the earliest adjusted
            // deadline. A track's own packets keep their array order even when their deadlines are
            // not ascending.
            int ideal=-1;
            int deadline=0;
            for (int track=0; track<highTrack;track++)
            {
                int pkt=hztracks[track];
                if (pkt<0) continue;
                int pktdeadline=packets[pkt].deadline;
                if (ideal<0) 
                {
                    ideal=track;
                    deadline=pktdeadline;
                } 
                else if (pktdeadline<deadline) 
                {
                    // The comparison is strict, so on equal deadlines the lower track number wins.
                    ideal=track;
                    deadline=pktdeadline;
                }

            }
            if (ideal<0) 
                break;
            int hztrackidx=hztracks[ideal];
            // Write slot i records the array position of the chosen packet. Deadlines are not
            // changed here, so later comparisons are not affected.
            packets[i].index=hztrackidx;
            hztrackidx++;
            // Once a track passes its last position it drops out of the merge.
            if (hztrackidx>hztracklast[ideal])
                hztracks[ideal]=-1;
            else
                hztracks[ideal]=hztrackidx;
        }
        if (trace)
        {
            System.out.println();
            System.out.println("Packet Track Chunk "+
                "Sample  Offset   Size Start   End Deadline");
        }

        for (int i=0; i<numPackets; i++)
        {
            // Trace only: lists the packets again in the merged write order.
            int writePacketOffset=packets[i].index;
            if (trace)
            {
                this.printPadded(" ",writePacketOffset+1, 5,"");
                this.printPadded(" ",packets[writePacketOffset].streamIndex+1, 5,"");
                this.printPadded(" ",packets[writePacketOffset].chunkIndex+1, 5,"");
                this.printPadded(" ",packets[writePacketOffset].sampleIndex+1, 5,"");
                this.printPadded(" ",packets[writePacketOffset].offset, 7,"");
                this.printPadded(" ",packets[writePacketOffset].size, 7,"");
                this.printPadded(" ",packets[writePacketOffset].startTime, 5,"");
                this.printPadded(" ",packets[writePacketOffset].endTime, 5,"");
                this.printPadded(" ",packets[writePacketOffset].deadline>>8, 6,"");
                System.out.println();
            }
        }

        return(errorNumber);
    }

    /**
     * Prints aString followed by enough spaces to right-align aNumber in aPad characters, then
     * afterNumber, with no newline. For 42 with aPad 5 the digit loop lowers pad from 4 to 3,
     * printing three spaces then 42. For -7 the minus sign takes one more space.
     */
    public void printPadded(String aString, int aNumber, int aPad, String afterNumber)
    {
        int w=aNumber;
        int pad=aPad-1;
        if (w<0)
        {
            w=-aNumber;
            pad--;
        }
        while (w>9)
        {
            pad--;
            w=w/10;
        }
        for (int j=0; j<pad; j++)
            aString += " ";
        System.out.print(aString+aNumber+afterNumber);
    }

    /**
     * Skips up to n bytes by calling skip until n is reached or skip returns 0 or less. It returns
     * the count actually skipped, which is below n when the stream ends first.
     */
    private final long skipBytes(InputStream  input, long n) throws IOException
    {
        long t1=0;
        long t2=0;
        while( t1<n && (t2 = input.skip(n-t1)) > 0)
            t1+=t2;
        return t1;
    }
}
