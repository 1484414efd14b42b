/*
 * Holds no code: a package-private class with only a private constructor.
 */
package dev.kate.dphelper.mixin;

class MixinEntityDataObject {

    private MixinEntityDataObject() {
    }

}
