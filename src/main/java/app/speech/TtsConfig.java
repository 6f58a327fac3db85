/*
 * Immutable voice settings for OnlineTTS: voice name, speed, pitch and volume, with the audio
 * encoding fixed to "raw"; equality and hashing cover all five fields.
 */
package app.speech;

public final class TtsConfig {
    public final String vcn;
    public final int speed;
    public final int pitch;
    public final int volume;
    public final String aue;

    // Each set bit in mask replaces the matching argument with its default.
    public TtsConfig(String vcn, int speed, int pitch, int volume, int mask) {
        // For example, mask 6 keeps the given vcn and volume but forces speed and pitch to 50;
        // mask 63 replaces all four.
        this.vcn = (mask & 1) != 0 ? "xiaoyan" : vcn;
        this.speed = (mask & 2) != 0 ? 50 : speed;
        this.pitch = (mask & 4) != 0 ? 50 : pitch;
        this.volume = (mask & 8) != 0 ? 50 : volume;
        this.aue = "raw";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof TtsConfig) {
            TtsConfig ttsConfig = (TtsConfig) other;
            return this.vcn.equals(ttsConfig.vcn) && this.speed == ttsConfig.speed && this.pitch == ttsConfig.pitch && this.volume == ttsConfig.volume && this.aue.equals(ttsConfig.aue);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = this.vcn.hashCode();
        // The trailing Integer.hashCode(0) term matches the constant bgs=0 that toString reports.
        return (((((((((hash * 31) + Integer.hashCode(this.speed)) * 31) + Integer.hashCode(this.pitch)) * 31) + Integer.hashCode(this.volume)) * 31) + this.aue.hashCode()) * 31) + Integer.hashCode(0);
    }

    @Override
    public String toString() {
        return "TtsConfig(vcn=" + this.vcn + ", speed=" + this.speed + ", pitch=" + this.pitch + ", volume=" + this.volume + ", aue=" + this.aue + ", bgs=0)";
    }
}
