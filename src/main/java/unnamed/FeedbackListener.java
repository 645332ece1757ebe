package unnamed;

// ============================================================================
// FeedbackListener
// Callback interface for packets containing feedback information
// ============================================================================
public interface FeedbackListener {
    /**
      This method is called by the feedback handler on receiving a
      feedback packet.
     */
    void onFeedback(IndexChunk feedback);
}
