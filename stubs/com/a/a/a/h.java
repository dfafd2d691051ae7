/*
 * Stand-in for the vendor's ffmpeg wrapper (com.a.a.a): the outcome of loading ffmpeg (b_2.a(h)),
 * on the main thread: a() start, then c() success or b() failure, then d() finish.
 */
package com.a.a.a;

public abstract class h {
    public abstract void a();

    public abstract void b();

    public abstract void c();

    public abstract void d();
}
