package com.tencent.estv.livesdk;

/**
 * The backend environments, by id; an unknown id is RELEASE.
 */
public enum Environment {
    RELEASE(0),
    PRE_RELEASE(1),
    TEST(2),
    LOCAL(3);

    public final int id;

    Environment(int id) {
        this.id = id;
    }

    public static Environment getEnv(int id) {
        for (Environment env : values()) {
            if (env.id == id) {
                return env;
            }
        }
        return RELEASE;
    }
}
