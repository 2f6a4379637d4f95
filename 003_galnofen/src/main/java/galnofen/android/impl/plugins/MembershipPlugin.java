/*
 * Keeps the current member in memory and persists it as an id under "currentMemberId", with the
 * full member held in a MembershipStore. Init registers the API handler, serializers and modvars
 * producers, moves any "cMember" entry into the store, and restores the saved member through
 * changeCurrentMember. Every member change goes through changeCurrentMember. It updates
 * persistence, reports the switch to the "hadesChangeCurrentMember" API, and rebuilds the member's
 * community set from the store. It then refreshes that set with a paged findCommunities request.
 */
package galnofen.android.impl.plugins;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

import galnofen.android.CallbackContext;
import galnofen.android.CommandError;
import galnofen.android.CommandStatus;
import galnofen.android.Record;
import galnofen.android.impl.ApiException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.PluginException;
import galnofen.android.impl.method.MethodHandler;
import galnofen.android.impl.method.MethodRouter;
import galnofen.android.impl.optout.ChildSafe;
import galnofen.android.impl.plugin.BaseSystemPlugin;
import galnofen.android.impl.plugin.anotations.Plugin;
import galnofen.android.impl.plugin.interfaces.SystemPlugin;
import galnofen.android.impl.serializer.SerializerManager;
import galnofen.android.impl.util.Logger;
import galnofen.android.impl.vars.ModvarsManager;
import galnofen.android.membership.ChangeCurrentMemberCallback;
import galnofen.android.membership.Community;
import galnofen.android.membership.FindMemberCommunitiesCallback;
import galnofen.android.membership.Member;
import galnofen.android.membership.impl.CommunitySerializer;
import galnofen.android.membership.impl.IdentitySerializer;
import galnofen.android.membership.impl.MemberFactory;
import galnofen.android.membership.impl.MemberSerializer;
import galnofen.android.membership.impl.MembershipStore;
import galnofen.android.membership.impl.api.handlers.HadesChangeCurrentMemberApiHandler;
import galnofen.android.membership.impl.vars.CurrentMemberCommunitiesModvarsProducer;
import galnofen.android.membership.impl.vars.CurrentMemberModvarsProducer;

import org.json.JSONException;
import org.json.JSONObject;

@Plugin(preload =  true, version = "5.7.2")
@ChildSafe
public class MembershipPlugin extends BaseSystemPlugin implements galnofen.android.impl.plugin.interfaces.Plugin, SystemPlugin {

	/**
	 * Logger
	 */
	private static Logger LOGGER = Logger.getLogger(MembershipPlugin.class, "MEMBERSHIP");
	/**
	 * key for saving id of current member to storage
	 */
	private static String KEY_CURRENT_MEMBER_ID = "currentMemberId";

	private Member currentMember = null;
	/**
	 * Null until a member is set. It holds the store's communities first and is later replaced by
	 * the fetched set.
	 */
	private HashSet<Community> currentMemberCommunities = null;
	
	private MembershipStore membershipStore = null;

	@Override
	public void init() {
		getGalnofenServices().getApiHandlerRegistry().registerApiHandler(
				new HadesChangeCurrentMemberApiHandler());
		SerializerManager serializerManager = this.getGalnofenServices().getSerializerManager();
		serializerManager.register(new MemberSerializer());
		serializerManager.register(new CommunitySerializer());
		serializerManager.register(new IdentitySerializer());
		
		// Built before migratingData500 and loadCurrentMemberFromDisk, since both read or write
		// members through it.
		this.membershipStore = new MembershipStore(serializerManager, this.getGalnofenServices().getStore());
		
		ModvarsManager manager = null;
		try{
			manager = this.getGalnofenServices().getModvarsManager();
			manager.register(new CurrentMemberModvarsProducer(this));
			manager.register(new CurrentMemberCommunitiesModvarsProducer(this));
		}
		catch (Exception e) {
			// A failure here is only logged, and init goes on to migrate and load data.
			LOGGER.e(ExceptionManager.newException(PluginException.class, "Error loading plugin for Membership Module"));
		}
		
		migratingData500();
		
		this.loadCurrentMemberFromDisk();
	}
	
	private void migratingData500(){
		
		// move the member stored under the old "cMember" key to the current storage
		
		try{
			if (has("cMember")){
				// If the stored text does not parse, the exception skips the removal, and the
				// "cMember" entry stays for the next init.
				JSONObject jsonObject = new JSONObject(get("cMember"));
				//purge it
				remove("cMember");
				String memId = jsonObject.getString("id");
				this.save(KEY_CURRENT_MEMBER_ID, memId);
				this.membershipStore.upsertMember(MemberFactory.generateMember(jsonObject));
			}
		}
		catch (Exception e){
			LOGGER.d("Failed migrating member", e);
		}
	}
	
	/**
	 * Exceptions are logged at debug only; the in-memory current member is unaffected.
	 */
	private void persistCurrentMember(Member member){
		try{
			this.save(KEY_CURRENT_MEMBER_ID, member.getMemberId());
			this.membershipStore.upsertMember(member);
		} catch (Exception e) {
        	LOGGER.d(e);
        }
	}
	
	private void loadCurrentMemberFromDisk(){
		try{
			if (this.has(KEY_CURRENT_MEMBER_ID)){
				Member member = this.membershipStore.getMember(this.get(KEY_CURRENT_MEMBER_ID));
				// Passes no callback or context but true for the callback-center flag, so a
				// restored member is announced like any other change.
				this.changeCurrentMember(member, null, null, true);
			}
		}
		catch(Exception e){
			LOGGER.w("Failed loading current Member from disk", e);
		}
	}
	
	private void clearPersistentCurrentMember(){
		this.remove(KEY_CURRENT_MEMBER_ID);
	}
	
	

	public synchronized void changeCurrentMember(Member newMember,
			ChangeCurrentMemberCallback changeCurrentMemberCallback, CallbackContext callbackContext, boolean alsoInvokeCallbackCenter)
			throws JSONException, ApiException {
		
		Member oldMember = this.currentMember;
		// Assigned before any other step, so getCurrentMember returns the new member even if the
		// API call below throws.
		this.currentMember = newMember;
		ChangeCurrentMemberCallback cb = this.getCallbackCenter().getCallbackOnDefaultAndSystemChannel(ChangeCurrentMemberCallback.class, changeCurrentMemberCallback, alsoInvokeCallbackCenter);		

		// Both null: nothing changes, and only the callback fires, with null.
		if (oldMember != null || newMember != null) {

			if (newMember == null) {
				this.currentMember = null;
				this.clearPersistentCurrentMember();
				// Called with a null newMember, so only oldMemberId is sent.
				this.currentMemberChangeApi(oldMember, newMember);
			} else {
				// Set persistent current member
				this.setCurrentMemberInternal(newMember);

				/*
				 * Generate new current member
				 * communities list if member is not the same
				 */
				if (oldMember == null || !oldMember.equals(newMember)) {
					this.currentMemberChangeApi(oldMember, newMember);
					// Seeded from the store so callers see communities before the network fetch
					// completes.
					this.currentMemberCommunities = new HashSet<Community>(
									this.membershipStore.getMemberCommunities(newMember.getMemberId()));
					final HashSet<Community> finalCurrentMemberCommunities = new HashSet<Community>();
					MethodRouter.route("syncMessages", null, this.getGalnofenServices().getMethodHandlerRegistry());
					this.currentMember.findCommunities().setInvokeAllCallbacks(false)
							.setCallback(new FindMemberCommunitiesCallback() {

								@Override
								public void success(Record[] records, CommandStatus status, boolean cachedCopy, JSONObject paginatedParam, JSONObject responseObject, CallbackContext callbackContext, Map<String, Object> responseHeaders) {
									for (Record r : records) {
										finalCurrentMemberCommunities
												.add((Community) r);
									}

									if (status != null
											&& (status.hasNextRecords())) {
										// Passes this same callback, so each further page
										// re-enters success and adds to the same accumulating set.
										// Each further request routes "syncMessages" with its
										// headers.
										status.loadMoreRecords(this,
												new MethodHandler() {
											
											@Override
											public void onPrepareHeaders(
													Map<String, Object> headers) {
												MethodRouter
														.route("syncMessages", headers, getGalnofenServices().getMethodHandlerRegistry());
												
											}
											
											@Override
											public void onReceiveResponse(
													Map<String, Object> headers) {
												
												//Nothing to do here
	
											}
										});
									} else if (newMember.equals(currentMember)) {
										// no more calls; kept only while the member fetched for is still current
										currentMemberCommunities = finalCurrentMemberCommunities;
									}
								}

								@Override
								public void failure(CommandError error, CallbackContext callbackContext) {

								}
							}).execute();
				}
			}
		}
		
		// Fires with the field's value at this point, which may be before the community fetch
		// finishes.
		cb.onChangeCurrentMember(this.currentMember, callbackContext, null);
	}

	/**
	 * For old A and new B the call sends {"newMemberId": B's id, "oldMemberId": A's id}. It is
	 * made only when at least one id was put.
	 */
	private void currentMemberChangeApi(Member oldMember, Member newMember)
	throws ApiException, JSONException {
		JSONObject param = new JSONObject();
		if (newMember != null) {
			param.put("newMemberId", newMember.getMemberId());
		}
		if (oldMember != null) {
			param.put("oldMemberId", oldMember.getMemberId());
		}

		if (param.length() > 0) {
			this.getApiManager().execute("hadesChangeCurrentMember", param);
		}
	}

	private void setCurrentMemberInternal(Member member) {
		// If persisting then fails, the id key stays removed while memory still holds the member.
		this.clearPersistentCurrentMember();
		this.persistCurrentMember(member);
	}

	public Member getCurrentMember() {
		return this.currentMember;
	}

	public Collection<Community> getCurrentMemberCommunities() {
		// Returns the field itself, so it is null before any member is set.
		return this.currentMemberCommunities;
	}

	@Override
	public JSONObject getDefaultEnvars() throws JSONException {
		// Returns null, so this plugin supplies no default envars.
		return null;
	}
}
