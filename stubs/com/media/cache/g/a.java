// Stand-in for the video cache's download listener (com.media.cache, obfuscated g.a): one call per task change,
// on the main thread.
package com.media.cache.g;

import com.media.cache.model.VideoTaskItem;

public interface a {

    /** Paused (state 7). */
    void a(VideoTaskItem item);

    /** Progress: more bytes saved. */
    void b(VideoTaskItem item);

    /** Failed (state 6). */
    void c(VideoTaskItem item);

    /** Speed measured, after each progress call. */
    void d(VideoTaskItem item);

    /** Done (state 5). */
    void e(VideoTaskItem item);

    /** Queued (state -1). */
    void f(VideoTaskItem item);

    /** Total size learned from the server. */
    void g(VideoTaskItem item);

    /** Not sent by this cache. */
    void h(VideoTaskItem item);

    /** Preparing: connecting (state 1). */
    void i(VideoTaskItem item);

    /** Back to no state (0): the task was removed. */
    void j(VideoTaskItem item);

    /** Not sent by this cache. */
    void k(VideoTaskItem item);

    /** Started: the server answered (state 2). */
    void l(VideoTaskItem item);
}
