// Stand-in for the platform's P&O resource entity: an object of the resource model, known by its PLM identifier.
package com.lanvebex.pos.resource.interfaces;

public interface IPLMxPosEntity {

    String getPLMIdentifier();

    /** The entity's type, without its customization. */
    String getType();
}
