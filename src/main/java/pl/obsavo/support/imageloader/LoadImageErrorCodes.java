/*
 * Declares four fixed constants, one for each kind of image-loading failure.
 */
package pl.obsavo.support.imageloader;

public enum LoadImageErrorCodes {
    FileNotFound,
    OutOfMemory,
    NotSupportedError,
    ThreadInterruptedException
}
