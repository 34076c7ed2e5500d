package com.renrafen.launcher.lib.protocol.base.protocol;

/**
 * Data a launcher and its skin exchange through {@link ProtocolManager}; the class of a protocol is
 * its key there.
 */
public interface IProtocol {
}
