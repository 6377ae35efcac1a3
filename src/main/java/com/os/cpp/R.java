package com.os.cpp;

public final class R {

    private R() {
    }

}
