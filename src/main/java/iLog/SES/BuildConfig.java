package iLog.SES;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
