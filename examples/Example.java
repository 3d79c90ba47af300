/*
 * Prints two user preference values and one marshalled XML element, then feeds a single band 7
 * goal to a 12 m and a total power spectral spec factory and prints one spec for each observing
 * type. The science and reference specs fetched once are the ones the SB's targets hold. The
 * five-target SB is printed only after DGCPostProcessor has changed it, so the loop shows the
 * post-processed targets, parameters and durations.
 */
import alma.obsprep.bo.enumerations.ReceiverBand;
import alma.obsprep.bo.obsproject.CalibrationSetupParameters;
import alma.obsprep.bo.obsproject.Rectangle;
import alma.obsprep.bo.obsproject.ScienceGoal;
import alma.obsprep.bo.obsproject.ScienceSpectralWindow;
import alma.obsprep.bo.obsproject.SpectralSetupParameters;
import alma.obsprep.bo.obsproject.TargetParameters;
import alma.obsprep.bo.schedblock.AbstractCorrelatorConfiguration;
import alma.obsprep.bo.schedblock.AmplitudeCalParameters;
import alma.obsprep.bo.schedblock.BLCorrelatorConfiguration;
import alma.obsprep.bo.schedblock.BandpassCalParameters;
import alma.obsprep.bo.schedblock.DGCReferenceCalParameters;
import alma.obsprep.bo.schedblock.DGCScienceCalParameters;
import alma.obsprep.bo.schedblock.FieldSource;
import alma.obsprep.bo.schedblock.ObservingParameters;
import alma.obsprep.bo.schedblock.PhaseCalParameters;
import alma.obsprep.bo.schedblock.Reference;
import alma.obsprep.bo.schedblock.SchedBlock;
import alma.obsprep.bo.schedblock.ScienceParameters;
import alma.obsprep.bo.schedblock.SpectralSpec;
import alma.obsprep.bo.schedblock.Target;
import alma.obsprep.obstooluserprefs.jaxb.WebSubmissionHostType;
import alma.obsprep.obstooluserprefs.types.TelescopeType;
import alma.obsprep.services.experts.Configuration;
import alma.obsprep.services.generator.refactored.DGCPostProcessor;
import alma.obsprep.services.generator.refactored.ObsType;
import alma.obsprep.services.generator.refactored.RequestedArray;
import alma.obsprep.services.generator.refactored.sbbuilder.SBGenerationContext;
import alma.obsprep.services.generator.refactored.sbbuilder.SBGeneratorTemplate.SBGenerationSchema;
import alma.obsprep.services.generator.refactored.sbbuilder.SBGeneratorTemplate.SchedBlockType;
import alma.obsprep.services.generator.refactored.spectralspec.SpectralSpecFactory;
import alma.valuetypes.Angle;
import alma.valuetypes.Frequency;
import alma.valuetypes.Time;
import alma.valuetypes.Velocity;

import java.util.EnumSet;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

/**
 * Plays the caller's part: builds a band 7 science goal and a small DGC scheduling block with the
 * project's classes, runs each job on them and prints what comes back.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        System.out.println("TelescopeType Cycle3: code " + TelescopeType.valueOf("Cycle3").getType());
        System.out.println("WebSubmissionHostType: "
                + alma.obsprep.obstooluserprefs.types.WebSubmissionHostType.valueOf("https://asa.alma.cl"));
        // The JAXBElement gives the constant the element name and namespace it is written under to
        // standard output.
        JAXBContext.newInstance(WebSubmissionHostType.class).createMarshaller().marshal(new JAXBElement<>(
                new QName("Alma/ObsPrep/ObsToolUserPrefs", "webSubmissionHost"), WebSubmissionHostType.class,
                WebSubmissionHostType.HTTPS_ASA_ALMA_CL), System.out);
        System.out.println();

        // Both centres lie inside band 7's 275 to 373 GHz range. Each window has 3840 channels,
        // more than the 128 of a TDM window, so needsTDMSpec is true for TWELVE_M and false for
        // TP.
        SpectralSetupParameters ssp = new SpectralSetupParameters(ReceiverBand.BAND7,
                new ScienceSpectralWindow(Frequency.createFrequency(345.796, Frequency.UNIT_GHZ), 3840),
                new ScienceSpectralWindow(Frequency.createFrequency(343.8, Frequency.UNIT_GHZ), 3840));
        // Band 7 is not 90-degree Walsh capable, unlike bands 9 and 10.
        ssp.setWalshSwitching(true);
        TargetParameters field = new TargetParameters("NGC 253");
        field.setSingleRectangle(new Rectangle(Angle.createAngle(120, Angle.UNIT_ARCSEC),
                Angle.createAngle(60, Angle.UNIT_ARCSEC)));
        CalibrationSetupParameters calibration = new CalibrationSetupParameters();
        calibration.setAmplitudeSpecificSystemDefinedCalibration(true);
        // The constructor makes the goal the parent of ssp and field, so ssp.getParent() returns
        // this goal from here on.
        ScienceGoal goal = new ScienceGoal(ssp, calibration, field);
        Velocity velocity = Velocity.createVelocity(243, Velocity.UNIT_KM_S);

        // The 12 m context and the TP context below share the same goal, so both factories read
        // the same spectral setup and field.
        SBGenerationContext twelveM = new SBGenerationContext(RequestedArray.TWELVE_M, goal,
                SchedBlockType.TWELVEMEXTENDEDCONFIGURATION, new Configuration("C-8", 8.5), EnumSet.of(SBGenerationSchema.DGC));
        SpectralSpecFactory factory = new SpectralSpecFactory(twelveM);
        // One spec for each value of ObsType, printed through the same factory and context.
        for (ObsType obsType : ObsType.values()) {
            print("12 m " + obsType, factory.getSpectralSpec(ssp, velocity, obsType));
        }
        // The TP context passes no configuration and an empty schema set.
        SpectralSpecFactory tp = new SpectralSpecFactory(new SBGenerationContext(RequestedArray.TP, goal,
                SchedBlockType.TOTALPOWER, null, EnumSet.noneOf(SBGenerationSchema.class)));
        print("TP SCIENCE", tp.getSpectralSpec(ssp, velocity, ObsType.SCIENCE));
        print("TP AMPLITUDE", tp.getSpectralSpec(ssp, velocity, ObsType.AMPLITUDE));

        // These two specs are reused for the science and reference targets, so those targets hold
        // these objects rather than fresh ones.
        SpectralSpec science = factory.getSpectralSpec(ssp, velocity, ObsType.SCIENCE);
        SpectralSpec reference = factory.getSpectralSpec(ssp, velocity, ObsType.DGCREFERENCE);
        System.out.println("DGC reference spec chosen: " + reference.getName());
        // The first argument is passed as null, and the Angle that comes back is printed in
        // arcseconds.
        System.out.println("L for amplitude: " + SpectralSpecFactory.getL(null, science, ObsType.AMPLITUDE, Optional.of(field))
                .getContentInUnits(Angle.UNIT_ARCSEC) + " arcsec");

        // The targets are added in the order they will be observed.
        SchedBlock sb = new SchedBlock(twelveM);
        // This target carries both ScienceParameters and DGCScienceCalParameters, so it passes
        // both the science filter and the DGC science filter.
        sb.addTarget(new Target(new FieldSource("NGC 253", new Reference(Time.createTimeSec(30))), science,
                new ScienceParameters(), new DGCScienceCalParameters()));
        sb.addTarget(new Target(new FieldSource("NGC 253 reference", new Reference(Time.createTimeSec(10))),
                reference, new DGCReferenceCalParameters()));
        // This FieldSource and the one added at the phase target share a name but are distinct
        // objects. FieldSource defines no equals of its own, so addTarget keeps both, and
        // fieldSources ends with five entries.
        sb.addTarget(new Target(new FieldSource("J0038-2459", new Reference(Time.createTimeSec(30))),
                factory.getSpectralSpec(ssp, velocity, ObsType.BANDPASS), new BandpassCalParameters()));
        sb.addTarget(new Target(new FieldSource("Uranus", new Reference(Time.createTimeSec(20))),
                factory.getSpectralSpec(ssp, velocity, ObsType.AMPLITUDE), new AmplitudeCalParameters()));
        sb.addTarget(new Target(new FieldSource("J0038-2459", new Reference(Time.createTimeSec(20))),
                factory.getSpectralSpec(ssp, velocity, ObsType.PHASE), new PhaseCalParameters()));
        // The post-processor works on sb in place, so everything printed below reflects its
        // changes.
        new DGCPostProcessor(sb).postProcessDGCTargets();
        for (Target target : sb.getTargets()) {
            // Parameters with a null name print only their class name. The reference sub-scan part
            // appears once for each DGCReferenceCalParameters, and the cycle count only when a
            // first DGC science parameter is present.
            System.out.println("after DGC: " + Stream.of(target.getObservingParameters())
                    .map(p -> p.getClass().getSimpleName() + (p.getName() == null ? "" : " " + p.getName()))
                    .collect(Collectors.joining(", "))
                    + " | spec " + target.getSpectralSpec().getName()
                    + " | field source " + target.getFieldSource().getName()
                    + " | sub-scans " + Stream.of(target.getFieldSource().getReference())
                            .map(r -> r.getSubScanDuration().toString()).collect(Collectors.joining(", "))
                    + Stream.of(target.getDGCReferenceCalParametersList())
                            .map(p -> " | reference sub-scan " + p.getSubScanDuration()).collect(Collectors.joining())
                    + target.getFirstDGCScienceParameters()
                            .map(p -> " | internal cycle count " + p.getInternalCycleCount()).orElse(""));
        }
    }

    /**
     * Prints a spec's name and its correlator timings and Walsh flag.
     */
    private static void print(String label, SpectralSpec spec) {
        AbstractCorrelatorConfiguration correlator = spec.getCorrelatorConfiguration();
        // Only BLCorrelatorConfiguration keeps a dump duration, so it is printed only for that
        // configuration and left out for the ACA kinds.
        System.out.println(label + ": " + spec.getName()
                + ", integration " + correlator.getIntegrationDuration()
                + ", channel average " + correlator.getChannelAverageDuration()
                + (correlator instanceof BLCorrelatorConfiguration
                        ? ", dump " + ((BLCorrelatorConfiguration) correlator).getDumpDuration() : "")
                + ", 90-degree Walsh " + correlator.getEnable90DegreeWalshFunction());
    }
}
