// Stand-in for the server's permission type; a help page with no permission is open to all.
package com.inet.permissions;

public interface Permission {
}
