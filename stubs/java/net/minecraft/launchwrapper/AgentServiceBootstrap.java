package net.minecraft.launchwrapper;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

/** Stand-in for MixinBooter's service bootstrap: names the stand-in Mixin service. */
public class AgentServiceBootstrap implements IMixinServiceBootstrap {

    @Override
    public String getName() {
        return "CaveSpeedThing stand-in loader";
    }

    @Override
    public String getServiceClassName() {
        return AgentMixinService.class.getName();
    }

    @Override
    public void bootstrap() {
    }
}
