package com.elrono.app;

/**
 * Opened by ThanksActivity's News button; the news list serves it.
 */
public class M1serveypart3 extends NewsActivity {
}
