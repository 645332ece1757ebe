/*
 * A runnable component that holds play, loop and transform state as properties, with its control
 * methods gated on runningFlag. play, pause, enableLoop and disableLoop set a flag and fire its
 * change. Pausing while looping also stores the elapsed time since startTime in opacity.
 * handleEvent stops playback and asks the parent to refresh, and propagate visits the track with
 * code 32 on request.
 */
package unnamed;

public final class PlaybackTrack extends Component2 implements Drawable, Renderable {
    /**
     * Starts true, and isRunning reads it; while it is false, play, pause, enableLoop, disableLoop
     * and update all return at once.
     */
    public final BoolProperty runningFlag = new BoolProperty(this, 0, 0, 0, null, true);
    public final Vec3Property position = new Vec3Property(this, -1, -1, 1, null);
    public final Vec3Property scale = new Vec3Property(this, -1, -1, 2, null);
    public final FloatsProperty rotation = new FloatsProperty(this, -1, -1, 3, null);
    public final BoolProperty playingFlag = new BoolProperty(this, -1, -1, 4, null);
    public final BoolProperty loopFlag = new BoolProperty(this, -1, -1, 5, null);
    public final FloatProperty opacity = new FloatProperty(this, -1, -1, 6, null);

    public boolean handleEvent(final int id, final Property prop) {
        // Only depth 0 acts: playingFlag is cleared with a change fired only if it was set, then
        // the parent refreshes if there is one. Always returns true.
        switch (prop.depth) {
            case 0:
                if (this.playingFlag.getValue()) {
                    this.playingFlag.value = false;
                    this.playingFlag.fireChange();
                }
                if (super.parent != null) {
                    super.parent.refresh();
                }
                break;
            default:
                break;
        }
        return true;
    }

    public boolean isRunning() {
        return this.runningFlag.getValue();
    }

    /**
     * Fires a change even when the track is already playing, whereas pause returns early when it
     * is not playing.
     */
    public void play() {
        if (!this.isRunning()) {
            return;
        }
        this.playingFlag.value = true;
        this.playingFlag.fireChange();
    }

    public void pause() {
        if (!this.isRunning()) {
            return;
        }
        if (!this.playingFlag.getValue()) {
            return;
        }
        this.playingFlag.value = false;
        this.playingFlag.fireChange();
        // Only when looping does a pause write the elapsed time into opacity and fire its change.
        if (this.loopFlag.getValue()) {
            this.opacity.value = this.elapsedTime(this.startTime);
            this.opacity.fireChange();
        }
    }

    public void enableLoop() {
        if (!this.isRunning()) {
            return;
        }
        this.loopFlag.value = true;
        this.loopFlag.fireChange();
    }

    public void disableLoop() {
        if (!this.isRunning()) {
            return;
        }
        if (!this.loopFlag.getValue()) {
            return;
        }
        this.loopFlag.value = false;
        this.loopFlag.fireChange();
    }

    public void update(final float x, final float y, final float z, final float dz) {
        if (!this.isRunning()) {
            return;
        }
        if (!this.playingFlag.getValue() && !this.loopFlag.getValue()) {
        }
        // Whenever the track is running, changes fire for position, scale and rotation, in that
        // order.
        this.position.fireChange();
        this.scale.fireChange();
        this.rotation.fireChange();
    }

    public void propagate(final Visitor visitor, final int visitID, final int interestID, final int order, final Context context, final boolean enabled, final Layer layer, final long time, final Group relay) {
        super.propagate(visitor, visitID, interestID, order, context, enabled, layer, time, relay);
        // Bit 0x20 of visitID visits the track with code 32, after the superclass pass.
        if ((visitID & 0x20) != 0) {
            visitor.visit(this, 32, order, context, enabled, relay);
        }
    }
}
