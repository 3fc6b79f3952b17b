// Stand-in for net.gdface.sdk.FaceApiGenericDecorator (not served): holds the instance it decorates.
package net.gdface.sdk;

public class FaceApiGenericDecorator {
    private final BaseFaceApiLocal delegate;

    public FaceApiGenericDecorator(BaseFaceApiLocal delegate) {
        this.delegate = delegate;
    }
}
