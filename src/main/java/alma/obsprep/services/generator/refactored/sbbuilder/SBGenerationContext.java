package alma.obsprep.services.generator.refactored.sbbuilder;

import alma.obsprep.bo.obsproject.ScienceGoal;
import alma.obsprep.services.experts.Configuration;
import alma.obsprep.services.generator.refactored.RequestedArray;
import alma.obsprep.services.generator.refactored.sbbuilder.SBGeneratorTemplate.SBGenerationSchema;
import alma.obsprep.services.generator.refactored.sbbuilder.SBGeneratorTemplate.SchedBlockType;

import java.util.EnumSet;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * What an SB is generated for: the array, the science goal, the SB type, the array
 * configuration (null where none is chosen) and the schemas to generate it with. Set once.
 */
@Getter
@RequiredArgsConstructor
public class SBGenerationContext {

    private final RequestedArray array;
    private final ScienceGoal goal;
    private final SchedBlockType SBType;
    private final Configuration configuration;
    private final EnumSet<SBGenerationSchema> schemaToUseForSBGeneration;
}
