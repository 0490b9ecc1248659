/*
 * Declares no methods, so implementing it adds no members to a type.
 */
package fortune.gallery.newgallery.callbacks;

public interface Tagged {
}
