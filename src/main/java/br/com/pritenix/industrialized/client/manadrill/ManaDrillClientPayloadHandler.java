package br.com.pritenix.industrialized.client.manadrill;

import br.com.pritenix.api.client.PriteNixClientApi;
import br.com.pritenix.industrialized.item.manadrill.ManaDrillSkill;
import br.com.pritenix.industrialized.network.ManaDrillCastPayload;

import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Handler client-side do payload de cast da Mana Drill. Aciona o feedback
 * de icone via {@link PriteNixClientApi#notifyCastConfirmed}.
 */
public final class ManaDrillClientPayloadHandler {
	private ManaDrillClientPayloadHandler() {
	}

	public static void handle(ManaDrillCastPayload payload, IPayloadContext context) {
		// The skill index comes from the payload, so an unknown index yields whatever
		// fromSelectionIndex returns for it.
		ManaDrillSkill skill = ManaDrillSkill.fromSelectionIndex(payload.skillIndex());
		// Bloco perfurado so dispara o recuo (ver ManaDrillClientMotion); o
		// throw tambem notifica o cast confirmado.
		if (skill == ManaDrillSkill.CHANNELED_DRILLING) {
			ManaDrillClientMotion.onBlockDrilled(payload.entityId());
			return;
		}
		if (skill == ManaDrillSkill.RESONANCE_CATACLYSM) {
			ManaDrillClientMotion.onThrow(payload.entityId());
		}
		// Every skill except channeled drilling reaches this call, including the throw after it
		// has started its animation.
		PriteNixClientApi.notifyCastConfirmed(payload.entityId(), skill);
	}
}
