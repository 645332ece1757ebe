package unnamed;

// ============================================================================
// ReportListener
// Callback interface for report-related packets
// ============================================================================
public interface ReportListener {
    /**
      This method is called by the feedback handler on receiving a
      round-trip time report.
     */
    void onRtt(long time, long ssrc);

    /**
      This method is called by the feedback handler on receiving a
      receiver report.
     */
    void onReceiverReport(boolean hasV, int fraction,
			    int lost, int unwrappedEcr, int gapFraction);
}
