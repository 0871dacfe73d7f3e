// Stand-in for Play services' Api.ApiOptions.
package client;

public interface ApiOptions {
}
