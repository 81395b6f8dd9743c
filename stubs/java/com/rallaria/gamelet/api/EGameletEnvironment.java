/*
 * Stand-in for the Gamelet SDK's environment enum (com.rallaria.gamelet.api), which no registry
 * serves.
 */
package com.rallaria.gamelet.api;

public enum EGameletEnvironment {
    Test,
    Product
}
