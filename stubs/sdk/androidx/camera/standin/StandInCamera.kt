/*
 * Stand-in for the camera DEVICE (not a copy of any library): this machine has no camera and
 * `camera-camera2` needs one, while CameraX's own fake camera (`camera-testing`) is not served.
 * It is a CameraX camera implementation with one back camera, registered in the manifest the way a
 * CameraX implementation registers itself (MetadataHolderService meta-data), so the app's CameraX
 * code (ProcessCameraProvider, Preview, ImageCapture) runs unchanged. Preview frames are not
 * produced; a still capture yields a real JPEG of a plain grey frame at the bound resolution.
 */
package androidx.camera.standin

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Range
import android.util.Rational
import android.util.Size
import android.view.Surface
import androidx.camera.core.CameraIdentifier
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraState
import androidx.camera.core.CameraXConfig
import androidx.camera.core.DynamicRange
import androidx.camera.core.ExposureState
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.FocusMeteringResult
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.ImageReaderProxyProvider
import androidx.camera.core.TorchState
import androidx.camera.core.UseCase
import androidx.camera.core.ZoomState
import androidx.camera.core.concurrent.CameraCoordinator
import androidx.camera.core.impl.CameraCaptureCallback
import androidx.camera.core.impl.CameraCaptureResult
import androidx.camera.core.impl.CameraConfig
import androidx.camera.core.impl.CameraConfigs
import androidx.camera.core.impl.CameraControlInternal
import androidx.camera.core.impl.CameraDeviceSurfaceManager
import androidx.camera.core.impl.CameraFactory
import androidx.camera.core.impl.CameraInfoInternal
import androidx.camera.core.impl.CameraInternal
import androidx.camera.core.impl.CaptureConfig
import androidx.camera.core.impl.Config
import androidx.camera.core.impl.ConstantObservable
import androidx.camera.core.impl.EncoderProfilesProvider
import androidx.camera.core.impl.ImageCaptureConfig
import androidx.camera.core.impl.ImageReaderProxy
import androidx.camera.core.impl.LiveDataObservable
import androidx.camera.core.impl.MutableOptionsBundle
import androidx.camera.core.impl.Observable
import androidx.camera.core.impl.OptionsBundle
import androidx.camera.core.impl.Quirks
import androidx.camera.core.impl.SessionConfig
import androidx.camera.core.impl.StreamSpec
import androidx.camera.core.impl.SurfaceConfig
import androidx.camera.core.impl.SurfaceStreamSpecQueryResult
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.Timebase
import androidx.camera.core.impl.UseCaseConfig
import androidx.camera.core.impl.UseCaseConfigFactory
import androidx.camera.core.impl.utils.ExifData
import androidx.camera.core.impl.utils.futures.Futures
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.common.util.concurrent.ListenableFuture
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.Executor

/** Named in the manifest; CameraX creates it when the app first asks for a camera provider. */
class StandInCameraConfigProvider : CameraXConfig.Provider {
    override fun getCameraXConfig(): CameraXConfig = CameraXConfig.Builder()
        .setCameraFactoryProvider { _, _, _, _, _, _ -> StandInCameraFactory() }
        .setDeviceSurfaceManagerProvider { _, _, _ -> StandInSurfaceManager() }
        .setUseCaseConfigFactoryProvider { StandInUseCaseConfigFactory() }
        .build()
}

private const val CAMERA_ID = "0"
private val FRAME_SIZE = Size(640, 480)

private class StandInCameraFactory : CameraFactory {
    private val camera = StandInCameraDevice()
    override fun getCamera(cameraId: String): CameraInternal = camera
    override fun getAvailableCameraIds(): Set<String> = setOf(CAMERA_ID)
    override fun getCameraCoordinator(): CameraCoordinator = StandInCameraCoordinator()
    override fun getCameraManager(): Any? = null
    override fun getCameraPresenceSource(): Observable<List<CameraIdentifier>> =
        ConstantObservable.withValue(listOf(CameraIdentifier.Factory.create(CAMERA_ID)))
    override fun onCameraIdsUpdated(cameraIds: List<String>) = Unit
}

private class StandInCameraCoordinator : CameraCoordinator {
    private var mode = CameraCoordinator.CAMERA_OPERATING_MODE_UNSPECIFIED
    override fun getConcurrentCameraSelectors(): List<List<CameraSelector>> = emptyList()
    override fun getActiveConcurrentCameraInfos(): List<CameraInfo> = emptyList()
    override fun setActiveConcurrentCameraInfos(cameraInfos: List<CameraInfo>) = Unit
    override fun getPairedConcurrentCameraId(cameraId: String): String? = null
    override fun getCameraOperatingMode(): Int = mode
    override fun setCameraOperatingMode(cameraOperatingMode: Int) { mode = cameraOperatingMode }
    override fun addListener(listener: CameraCoordinator.ConcurrentCameraModeListener) = Unit
    override fun removeListener(listener: CameraCoordinator.ConcurrentCameraModeListener) = Unit
    override fun shutdown() = Unit
    override fun onCamerasUpdated(cameraIds: List<String>) = Unit
}

/** Every use case gets the one frame size; nothing is combined or negotiated. */
private class StandInSurfaceManager : CameraDeviceSurfaceManager {
    override fun transformSurfaceConfig(
        cameraMode: Int, cameraId: String, imageFormat: Int, size: Size, streamUseCase: androidx.camera.core.impl.StreamUseCase,
    ): SurfaceConfig = SurfaceConfig.create(SurfaceConfig.ConfigType.JPEG, SurfaceConfig.ConfigSize.PREVIEW)

    override fun getSuggestedStreamSpecs(
        cameraMode: Int,
        cameraId: String,
        existingSurfaces: List<androidx.camera.core.impl.AttachedSurfaceInfo>,
        newUseCaseConfigsSupportedSizeMap: Map<UseCaseConfig<*>, List<Size>>,
        videoStabilization: androidx.camera.core.impl.stabilization.VideoStabilization,
        hasVideoCapture: Boolean,
        isFeatureComboInvocation: Boolean,
        findMaxSupportedFrameRate: Boolean,
    ): SurfaceStreamSpecQueryResult = SurfaceStreamSpecQueryResult(
        newUseCaseConfigsSupportedSizeMap.mapValues { StreamSpec.builder(FRAME_SIZE).build() },
        emptyMap(),
        30,
    )

    override fun onCamerasUpdated(cameraIds: List<String>) = Unit
}

/** Defaults CameraX asks its implementation for; still captures go to [StandInImageReader]s. */
private class StandInUseCaseConfigFactory : UseCaseConfigFactory {
    override fun getConfig(captureType: UseCaseConfigFactory.CaptureType, captureMode: Int): Config {
        val bundle = MutableOptionsBundle.create()
        bundle.insertOption(UseCaseConfig.OPTION_DEFAULT_SESSION_CONFIG, SessionConfig.Builder().build())
        bundle.insertOption(UseCaseConfig.OPTION_SESSION_CONFIG_UNPACKER, SessionConfig.OptionUnpacker { _, _, _ -> })
        bundle.insertOption(UseCaseConfig.OPTION_DEFAULT_CAPTURE_CONFIG, CaptureConfig.Builder().build())
        bundle.insertOption(UseCaseConfig.OPTION_CAPTURE_CONFIG_UNPACKER, CaptureConfig.OptionUnpacker { _, _ -> })
        if (captureType == UseCaseConfigFactory.CaptureType.IMAGE_CAPTURE) {
            bundle.insertOption(ImageCaptureConfig.OPTION_IMAGE_READER_PROXY_PROVIDER, ImageReaderProxyProvider { w, h, format, maxImages, _ ->
                StandInImageReader(w, h, format, maxImages)
            })
        }
        return OptionsBundle.from(bundle)
    }
}

private class StandInCameraDevice : CameraInternal {
    private val state = LiveDataObservable<CameraInternal.State>().apply { postValue(CameraInternal.State.CLOSED) }
    private val info = StandInCameraInfo()
    private val control = StandInCameraControl()

    override fun open() = state.postValue(CameraInternal.State.OPEN)
    override fun close() = state.postValue(CameraInternal.State.CLOSED)
    override fun release(): ListenableFuture<Void> = Futures.immediateFuture(null)
    override fun getCameraState(): Observable<CameraInternal.State> = state
    override fun attachUseCases(useCases: Collection<UseCase>) {
        open()
        onMain { useCases.forEach { it.onSessionStart() } }
    }
    override fun detachUseCases(useCases: Collection<UseCase>) = onMain { useCases.forEach { it.onSessionStop() } }

    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
    }
    override fun getCameraControlInternal(): CameraControlInternal = control
    override fun getCameraInfoInternal(): CameraInfoInternal = info
    override fun getExtendedConfig(): CameraConfig = CameraConfigs.defaultConfig()
    override fun onUseCaseActive(useCase: UseCase) = Unit
    override fun onUseCaseInactive(useCase: UseCase) = Unit
    override fun onUseCaseUpdated(useCase: UseCase) = Unit
    override fun onUseCaseReset(useCase: UseCase) = Unit
}

private class StandInCameraInfo : CameraInfoInternal {
    override fun getCameraId(): String = CAMERA_ID
    override fun getLensFacing(): Int = CameraSelector.LENS_FACING_BACK
    override fun getSensorRotationDegrees(): Int = 90
    override fun getSensorRotationDegrees(relativeRotation: Int): Int = 90
    override fun hasFlashUnit(): Boolean = false
    override fun getTorchState(): LiveData<Int> = MutableLiveData(TorchState.OFF)
    override fun getZoomState(): LiveData<ZoomState> = MutableLiveData()
    override fun getExposureState(): ExposureState = object : ExposureState {
        override fun getExposureCompensationIndex(): Int = 0
        override fun getExposureCompensationRange(): Range<Int> = Range(0, 0)
        override fun getExposureCompensationStep(): Rational = Rational.ZERO
        override fun isExposureCompensationSupported(): Boolean = false
    }
    override fun getCameraState(): LiveData<CameraState> = MutableLiveData()
    override fun getImplementationType(): String = "StandIn"
    override fun getCameraSelector(): CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
    override fun getCameraCharacteristics(): Any = Unit
    override fun getPhysicalCameraCharacteristics(physicalCameraId: String): Any? = null
    override fun addSessionCaptureCallback(executor: Executor, callback: CameraCaptureCallback) = Unit
    override fun removeSessionCaptureCallback(callback: CameraCaptureCallback) = Unit
    override fun getCameraQuirks(): Quirks = Quirks(emptyList())
    override fun getEncoderProfilesProvider(): EncoderProfilesProvider = EncoderProfilesProvider.EMPTY
    override fun getTimebase(): Timebase = Timebase.UPTIME
    override fun getSupportedOutputFormats(): Set<Int> = setOf(ImageFormat.JPEG, ImageFormat.PRIVATE, ImageFormat.YUV_420_888)
    override fun getSupportedResolutions(format: Int): List<Size> = listOf(FRAME_SIZE)
    override fun getSupportedHighResolutions(format: Int): List<Size> = emptyList()
    override fun getSupportedDynamicRanges(): Set<DynamicRange> = setOf(DynamicRange.SDR)
    override fun isHighSpeedSupported(): Boolean = false
    override fun getSupportedHighSpeedFrameRateRanges(): Set<Range<Int>> = emptySet()
    override fun getSupportedHighSpeedFrameRateRangesFor(size: Size): Set<Range<Int>> = emptySet()
    override fun getSupportedHighSpeedResolutions(): List<Size> = emptyList()
    override fun getSupportedHighSpeedResolutionsFor(fpsRange: Range<Int>): List<Size> = emptyList()
    override fun getSensorRect(): Rect = Rect(0, 0, FRAME_SIZE.width, FRAME_SIZE.height)
    override fun isPreviewStabilizationSupported(): Boolean = false
    override fun isVideoStabilizationSupported(): Boolean = false
}

/** Still capture: each capture request's output surface gets one frame. */
private class StandInCameraControl : CameraControlInternal by CameraControlInternal.DEFAULT_EMPTY_INSTANCE {
    override fun getSessionConfig(): SessionConfig = SessionConfig.defaultEmptySessionConfig()
    override fun getInteropConfig(): Config = OptionsBundle.emptyBundle()

    override fun submitStillCaptureRequests(
        captureConfigs: List<CaptureConfig>, captureMode: Int, flashType: Int,
    ): ListenableFuture<List<Void?>> {
        captureConfigs.forEach { config ->
            config.cameraCaptureCallbacks.forEach { it.onCaptureStarted(config.id) }
            config.surfaces.forEach { surface ->
                surface.surface.get()?.let { StandInImageReader.of(it)?.deliverFrame() }
            }
            config.cameraCaptureCallbacks.forEach { it.onCaptureCompleted(config.id, CameraCaptureResult.EmptyCameraCaptureResult()) }
        }
        return Futures.immediateFuture(captureConfigs.map { null })
    }
}

/** An image reader the stand-in camera writes JPEG frames into. */
private class StandInImageReader(
    private val width: Int, private val height: Int, private val format: Int, private val maxImages: Int,
) : ImageReaderProxy {
    private val surface = Surface(SurfaceTexture(0))
    private val images = ArrayDeque<ImageProxy>()
    private var listener: ImageReaderProxy.OnImageAvailableListener? = null
    private var executor: Executor? = null

    init { synchronized(readers) { readers[surface] = this } }

    fun deliverFrame() {
        val frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(android.graphics.Color.rgb(96, 104, 112)) }
        val jpeg = ByteArrayOutputStream().also { frame.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        synchronized(images) { images.addLast(StandInImage(width, height, jpeg, SystemClock.uptimeMillis() * 1_000_000L)) }
        val l = listener ?: return
        (executor ?: Executor { it.run() }).execute { l.onImageAvailable(this) }
    }

    override fun acquireLatestImage(): ImageProxy? = synchronized(images) {
        val last = images.removeLastOrNull()
        images.forEach { it.close() }; images.clear()
        last
    }
    override fun acquireNextImage(): ImageProxy? = synchronized(images) { images.removeFirstOrNull() }
    override fun close() { synchronized(readers) { readers.remove(surface) }; surface.release() }
    override fun getHeight(): Int = height
    override fun getWidth(): Int = width
    override fun getImageFormat(): Int = format
    override fun getMaxImages(): Int = maxImages
    override fun getSurface(): Surface = surface
    override fun setOnImageAvailableListener(listener: ImageReaderProxy.OnImageAvailableListener, executor: Executor) {
        this.listener = listener; this.executor = executor
    }
    override fun clearOnImageAvailableListener() { listener = null; executor = null }

    companion object {
        private val readers = HashMap<Surface, StandInImageReader>()
        fun of(surface: Surface): StandInImageReader? = synchronized(readers) { readers[surface] }
    }
}

private class StandInImage(private val width: Int, private val height: Int, jpeg: ByteArray, timestamp: Long) : ImageProxy {
    private val plane = object : ImageProxy.PlaneProxy {
        private val buffer = ByteBuffer.wrap(jpeg)
        override fun getRowStride(): Int = 0
        override fun getPixelStride(): Int = 0
        override fun getBuffer(): ByteBuffer = buffer
    }
    private val info = object : ImageInfo {
        override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
        override fun getTimestamp(): Long = timestamp
        override fun getRotationDegrees(): Int = 0
        override fun populateExifData(exifBuilder: ExifData.Builder) = Unit
    }
    private var crop = Rect(0, 0, width, height)
    override fun close() = Unit
    override fun getCropRect(): Rect = crop
    override fun setCropRect(rect: Rect?) { crop = rect ?: Rect(0, 0, width, height) }
    override fun getFormat(): Int = ImageFormat.JPEG
    override fun getHeight(): Int = height
    override fun getWidth(): Int = width
    override fun getPlanes(): Array<ImageProxy.PlaneProxy> = arrayOf(plane)
    override fun getImageInfo(): ImageInfo = info
    override fun getImage(): android.media.Image? = null
}
