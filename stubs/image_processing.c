/*
 * Stand-in for libimage_processing.so, the style model runtime's native image library that the
 * app ships on a phone. FilterManager loads it but calls none of its functions, so it is empty:
 * the build compiles it with gcc so that System.loadLibrary finds it under Robolectric.
 */
