// Stand-in for the server's annotation of the same name: marks a class as internal API.
package com.inet.annotations;

public @interface InternalApi {
}
