/*
 * Annotation type with no elements and Java's default CLASS retention.
 */
package ads.webview;

public @interface SdkComponent {
}
